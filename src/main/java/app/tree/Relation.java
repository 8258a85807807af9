/*
 * Links two leaf tree nodes with one integer percentage per registry category, indexed by each
 * category's getIndex. Instances come from of, fromConfig and fromConfigWith, or the copying
 * constructor; configuration attributes name the two nodes and give a weights string that
 * parsePercents turns into the array. describe and summary format the array as text, and describe
 * caches its result until fillPercent or parsePercents changes the values. distribution builds a
 * Percentage from the array, filtered by the second node, and caches it until the second node's
 * weight object changes or reset is called.
 */
package app.tree;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;

public class Relation {
    private final TreeNode6 first;
    private final TreeNode6 second;
    /**
     * One entry per category, indexed by Category2.getIndex; a new relation starts with every
     * entry at 100.
     */
    private final int[] percents;
    /**
     * Result of distribution; null means the next call rebuilds it.
     */
    private Percentage cache;
    private String note;
    /**
     * Cached output of describe; fillPercent and parsePercents set it to null.
     */
    private String text;
    /**
     * Weight object of the second node seen by the last distribution call, compared by identity.
     */
    private Percentage lastKey;
    private static final String[] strings;

    static {
        String[] decoded = new String[17];
        int[] mask = {72, 21, 93, 117, 73, 40, 1};
        int count = unpack(decoded, 0, "", 20, 84, mask);
        unpack(decoded, count, "", 3, 115, mask);
        strings = decoded;
    }

    /* Decodes the length-prefixed segments of packed into target, starting at index count. */
    private static int unpack(String[] target, int count, String packed, int length, int key, int[] mask) {
        int start = 0;
        while (true) {
            if (packed.isEmpty()) return count;
            char[] chars = packed.substring(start, start + length).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            target[count++] = new String(chars).intern();
            start += length;
            if (start >= packed.length()) {
                return count;
            }
            length = packed.charAt(start);
            start++;
        }
    }

    /**
     * Copies the other relation's percentages into a new array of the same length, so later
     * changes to either array leave the other alone, and takes over its cached distribution and
     * note. A parent node on either side is only logged here, whereas of refuses it.
     */
    public Relation(TreeNode6 first, TreeNode6 second, Relation other) {
        if (first.hasChildren() || second.hasChildren()) {
            AppLog.printf(strings[12], first.getName(), second.getName());
        }
        this.first = first;
        this.second = second;
        this.percents = new int[other.percents.length];
        System.arraycopy(other.percents, 0, this.percents, 0, this.percents.length);
        this.cache = other.cache;
        this.note = other.note;
    }

    /**
     * Each name is read from a list of attribute keys, three for the first node and two for the
     * second: putAttribute is called with a null default, and a null result moves on to the next
     * key. Returns null if either name does not resolve to a column.
     */
    public static Relation fromConfig(Workspace workspace, Node config) {
        String firstName = config.putAttribute(strings[1], (String) null);
        if (firstName == null) {
            firstName = config.putAttribute(strings[13], (String) null);
        }
        if (firstName == null) {
            firstName = config.putAttribute(strings[4], (String) null);
        }
        String secondName = config.putAttribute(strings[16], (String) null);
        if (secondName == null) {
            secondName = config.putAttribute(strings[11], (String) null);
        }
        TreeNode6 first = ColumnLookup.findColumn(workspace, firstName);
        if (first == null) {
            return null;
        }
        TreeNode6 second = ColumnLookup.findColumn(workspace, secondName);
        if (second == null) {
            return null;
        }
        return fromConfigWith(first, second, config);
    }

    public static Relation fromConfigWith(TreeNode6 first, TreeNode6 second, Node config) {
        // The weights come from one of two keys; a null string reaches parsePercents, which then
        // sets every category to 100.
        String weightsText = config.putAttribute(strings[7], (String) null);
        if (weightsText == null) {
            weightsText = config.putAttribute(strings[10], (String) null);
        }
        Relation relation = of(first, second);
        if (relation == null) {
            return null;
        }
        relation.parsePercents(weightsText, false);
        Node noteNode = config.firstElementByName(strings[5]);
        if (noteNode != null) {
            // The note element's outer HTML is stored as it is, without the trimming setNote
            // applies.
            relation.note = noteNode.outerHtml();
        }
        return relation;
    }

    /**
     * Sets every category to the same value and clears the cached text.
     */
    public void fillPercent(int percentage) {
        int[] guard = TreeNode5.getGuard();
        Arrays.fill(this.percents, percentage);
        if (percentage == 100) {
            this.cache = Percentage.FULL;
            if (guard == null) {
                this.cache = null;
            }
        } else {
            this.cache = null;
        }
        this.text = null;
    }

    /**
     * A null or empty string sets every entry to 100. Without a colon the string is one value
     * applied to all categories through fillPercent. Otherwise it is split on '/' into
     * name:percent entries, so "A:50/B:25" gives A 50, B 25 and every other category 0. An unknown
     * name shows a warning and is skipped. A ParseException shows a warning and any other
     * exception is reported; in both cases the array stays as far as it was filled.
     */
    public void parsePercents(String percentage, boolean normalizePercent) {
        int[] guard = TreeNode5.getGuard();
        this.text = null;
        try {
            if (percentage != null) {
                if (!percentage.isEmpty()) {
                    // Zeroed first, so categories the string does not name end at 0.
                    Arrays.fill(this.percents, 0);
                    percentage = percentage.replaceAll("", "");
                    if (percentage.indexOf(58) < 0) {
                        int value = parsePercent(percentage.trim(), normalizePercent);
                        fillPercent(value);
                        return;
                    }
                    for (String entry : Splitter.split(percentage, '/')) {
                        int colonPos = entry.indexOf(58);
                        // An entry without a colon throws from substring and ends up in the
                        // generic exception handler.
                        String name = entry.substring(0, colonPos).trim();
                        Category2 category = null;
                        if (guard == null) {
                            return;
                        }
                        if (normalizePercent) {
                            // With normalizePercent names match case-insensitively by scanning
                            // every registry entry; otherwise EntryRegistry2.find resolves them.
                            Iterator it = EntryRegistry2.getEntries().iterator();
                            while (it.hasNext()) {
                                Category2 cat = (Category2) it.next();
                                if (cat.getName().equalsIgnoreCase(name)) {
                                    category = cat;
                                    break;
                                }
                            }
                        } else {
                            category = EntryRegistry2.find(name);
                        }
                        if (category == null) {
                            ErrorDialogs.showWarningFor(percentage, this.first.project, Messages.format(strings[14], name));
                        } else {
                            String percentText = entry.substring(colonPos + 1).trim();
                            this.percents[category.getIndex()] = parsePercent(percentText, normalizePercent);
                        }
                    }
                    // The values changed, so distribution must rebuild.
                    this.cache = null;
                    return;
                }
            }
            Arrays.fill(this.percents, 100);
            this.cache = Percentage.FULL;
        } catch (ParseException e) {
            ErrorDialogs.showWarningFor(Messages.get(strings[6]), this.first.project, Messages.format(strings[0], percentage));
        } catch (Exception e2) {
            ErrorDialogs.reportExceptionFor(this.first.project, percentage, e2);
        }
    }

    /**
     * A value with the suffix has its last char dropped and is rounded as a float. Otherwise a
     * value with a decimal point below 1.01 counts as a fraction and is scaled by 100, so 0.25
     * gives 25 and 1.0 gives 100, while 1.5 gives 2 by rounding; a value with no decimal point is
     * parsed as an int. With normalizePercent the default locale's decimal separator and the
     * Numbers parsers are used instead of Float and Integer.
     */
    private int parsePercent(String value, boolean normalizePercent) throws ParseException {
        float fraction;
        int[] guard = TreeNode5.getGuard();
        if (value.endsWith("")) {
            String numberPart = value.substring(0, value.length() - 1);
            if (normalizePercent) {
                fraction = Numbers.parseFloat(numberPart);
                if (guard == null) {
                    fraction = Float.parseFloat(numberPart);
                }
            } else {
                fraction = Float.parseFloat(numberPart);
            }
            return Math.round(fraction);
        } else if (normalizePercent) {
            char decSep = new DecimalFormatSymbols().getDecimalSeparator();
            if (value.indexOf(decSep) > -1) {
                float fVal = Numbers.parseFloat(value);
                if (fVal < 1.01d) {
                    return Math.round(fVal * 100.0f);
                }
                return Math.round(fVal);
            }
            return Numbers.parseInt(value);
        } else if (value.contains("")) {
            float fVal2 = Float.parseFloat(value);
            if (fVal2 < 1.01d) {
                return Math.round(fVal2 * 100.0f);
            }
            return Math.round(fVal2);
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Only two leaf nodes yield a relation; otherwise null is returned, with a warning logged only
     * when neither node is synthetic.
     */
    public static Relation of(TreeNode6 first, TreeNode6 second) {
        if (!first.hasChildren() && !second.hasChildren()) {
            return new Relation(first, second);
        }
        if (!first.isSynthetic() && !second.isSynthetic()) {
            LogWindow.logFormat(LogLevel.WARNING, strings[2], first.getName(), second.getName());
        }
        return null;
    }

    /**
     * Sizes the array to the registry's current category count and starts with every entry at 100
     * and the full distribution cached.
     */
    private Relation(TreeNode6 first, TreeNode6 second) {
        if (first.hasChildren() || second.hasChildren()) {
            AppLog.printf(strings[3], first.getName(), second.getName());
        }
        this.first = first;
        this.second = second;
        this.percents = new int[EntryRegistry2.count()];
        Arrays.fill(this.percents, 100);
        this.cache = Percentage.FULL;
    }

    public TreeNode6 getFirst() {
        return this.first;
    }

    public TreeNode6 getSecond() {
        return this.second;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Stores the trimmed note, or null when the argument is null or only whitespace.
     */
    public void setNote(String note) {
        this.note = null;
        if (note != null) {
            String trimmed = note.trim();
            if (!trimmed.isEmpty()) {
                this.note = trimmed;
            }
        }
    }

    @Override
    public String toString() {
        return String.format(strings[9], this.first.getShortLabel(), this.second.getShortLabel(), describe());
    }

    /**
     * Returns the cached text when it is set. In the secondary edition only the null entry's
     * percentage is shown, with a constant text when it is 100. Otherwise, when every entry equals
     * the first, that value alone is shown, with a constant text for 100; else each category above
     * 0 is listed as name:percent%, so values 50, 0, 25 list only the first and third categories.
     */
    public String describe() {
        int[] guard = TreeNode5.getGuard();
        if (this.text != null) {
            return this.text;
        }
        if (EditionConfig.isSecondary()) {
            Category2 category = EntryRegistry2.getNullEntry();
            int value = this.percents[category.getIndex()];
            if (value == 100) {
                this.text = "";
                if (guard == null) {
                    this.text = String.format(strings[8], category.getName(), Integer.valueOf(value));
                }
            } else {
                this.text = String.format(strings[8], category.getName(), Integer.valueOf(value));
            }
        } else {
            boolean uniform = true;
            for (int pc : this.percents) {
                if (guard == null) {
                    // only the first value is checked, against the still-set uniform flag (1)
                    this.text = pc == 1 ? "" : this.percents[0] + "";
                    return this.text;
                }
                uniform &= pc == this.percents[0];
            }
            if (uniform) {
                if (this.percents[0] == 100) {
                    this.text = "";
                } else {
                    this.text = this.percents[0] + "";
                }
            } else {
                StringBuilder sb = new StringBuilder();
                Iterator it = EntryRegistry2.getEntries().iterator();
                while (it.hasNext()) {
                    Category2 cat = (Category2) it.next();
                    int percent = this.percents[cat.getIndex()];
                    if (guard == null) {
                        break;
                    }
                    if (percent > 0) {
                        if (sb.length() > 0) {
                            sb.append(strings[15]);
                        }
                        sb.append(cat.getName()).append(':').append(percent).append('%');
                    }
                }
                this.text = sb.toString();
            }
        }
        return this.text;
    }

    /**
     * Formats like describe's main branch, but without caching and without the edition check;
     * entries are joined with '/' and use each category's primary alias, the name:percent layout
     * that parsePercents splits.
     */
    public String summary() {
        int[] guard = TreeNode5.getGuard();
        boolean uniform = true;
        for (int pc : this.percents) {
            if (guard == null) {
                // only the first value is checked, against the still-set uniform flag (1)
                return pc == 1 ? "" : this.percents[0] + "";
            }
            uniform &= pc == this.percents[0];
        }
        if (uniform) {
            return this.percents[0] == 100 ? "" : this.percents[0] + "";
        }
        StringBuilder sb = new StringBuilder();
        for (Category2 cat : EntryRegistry2.getEntries()) {
            int percent = this.percents[cat.getIndex()];
            if (percent > 0) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(cat.getPrimaryAlias()).append(':').append(percent).append('%');
            }
            if (guard == null) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Makes the next distribution call rebuild the cache.
     */
    void reset() {
        this.cache = null;
    }

    public Percentage distribution() {
        int[] guard = TreeNode5.getGuard();
        // A synthetic second node counts as full weight.
        Percentage secondWeight = Percentage.FULL;
        if (!this.second.isSynthetic()) {
            secondWeight = this.second.getWeight();
        }
        // The cache is dropped when the weight object differs by identity from the one the cache
        // was built with.
        if (this.lastKey != secondWeight) {
            this.cache = null;
        }
        this.lastKey = secondWeight;
        if (this.cache == null) {
            int[] row = new int[EntryRegistry2.count()];
            Iterator it = EntryRegistry2.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    this.cache = Percentage.fromUniformRow(row);
                    break;
                }
                Category2 cat = (Category2) it.next();
                if (guard == null) {
                    break;
                }
                // A category's percentage is copied only when isValueTrue is false for it on the
                // second node and, in the secondary edition, the category is the null entry; every
                // other slot stays 0.
                if (!(EditionConfig.isSecondary() && !EntryRegistry2.isNullEntry(cat) || this.second.isValueTrue(cat))) {
                    int index = cat.getIndex();
                    row[index] = this.percents[index];
                }
            }
            // The cached result is the filtered row restricted by the second node's weight.
            this.cache = this.cache.intersect(secondWeight);
        }
        return this.cache;
    }
}
