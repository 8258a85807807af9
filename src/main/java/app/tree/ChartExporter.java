/*
 * Exports a chart and its summary lines through the report's printer. The constructor reads filter
 * sets, per-measure caps and size limits from the report and its configuration node. export() then
 * filters the workspace's option entries and, when any cap is set, narrows them to the top entries
 * by up to three measures. It merges the survivors into summaries, renders those as a table image,
 * and prints the image as hex text followed by one formatted line per summary. Labels and the hex
 * digit table come from the static initializer, and nothing is printed when the report has no
 * printer.
 */
package app.tree;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public class ChartExporter {

    private final Workspace context;
    private final Report sink;

    /**
     * Nodes for the report's current mode; only passed on to the table builder.
     */
    private final List<TreeNode4> items;
    /**
     * Node named by the labels[11] attribute. The caps are read only when it resolves, and every
     * ranking call hands it to the item's style, renderer and weight factories.
     */
    private final TreeNode4 xAxis;
    /**
     * An empty set means entries are not filtered by kind; the same holds for includedTypes (code)
     * and filters (state).
     */
    private final Set<TreeNode6> includedIds;
    private final Set<SymbolEntry> includedTypes;
    private final ItemSelection2 filters;
    /**
     * Taken from fast mode. In insertSortedZ it makes an item's rank part of the rule for where a
     * new item is placed.
     */
    private final boolean inverted;
    /**
     * Taken from slow mode. In insertSortedZ it makes the threshold comparison part of the
     * placement rule.
     */
    private final boolean limited;
    private final static char[] hexDigits;

    /**
     * Caps on how many entries each measure keeps. A negative value means that measure selects
     * nothing; all three negative means no trimming at all.
     */
    private double maxCountA = -1;
    private double maxCountB = -1;
    private double maxCountC = -1;

    /**
     * Set to -1 unless configured. Passed to the renderer, and exportImage prints the scaled size
     * line only when either one is positive.
     */
    private int widthLimit;
    private int heightLimit;

    ChartExporter(Report sink)
    {
        ConfigElement node = sink.getNode();
        this.sink = sink;
        this.context = sink.getWorkspace();
        this.items = sink.getItemsFor(sink.getMode());
        // The attribute value is looked up as a node and may not resolve, in which case all caps
        // stay at -1.
        this.xAxis = sink.lookupNode(ConfigParsers.findFirstValue(sink.getNode(), labels[11]));

        this.includedIds = new HashSet<>();
        List<TreeNode6> included = sink.getIncludedIds();
        if (included != null) {
            this.includedIds.addAll(included);
        }

        this.includedTypes = new HashSet<>();
        List<SymbolEntry> types = sink.getIncludedTypes();
        if (types != null) {
            this.includedTypes.addAll(types);
        }

        this.filters = new ItemSelection2();
        List<TestItem> resources = sink.getFilters();
        if (resources != null) {
            this.filters.addAll(resources);
        }

        // The caps are integers stored as doubles and compared against list sizes in the
        // insertSorted methods.
        if (this.xAxis != null) {
            this.maxCountA = node.getIntAttribute(labels[7], -1);
            this.maxCountB = node.getIntAttribute(labels[9], -1);
            this.maxCountC = node.getIntAttribute(labels[3], -1);
        }

        // The width and height attributes are optional strings, turned into numbers by
        // ChartImageWriter.parseSize.
        String size = node.getStringAttribute(labels[2], (String) null);
        this.widthLimit = -1;
        if (size != null) {
            this.widthLimit = ChartImageWriter.parseSize(size);
        }

        size = node.getStringAttribute(labels[8], (String) null);
        this.heightLimit = -1;
        if (size != null) {
            this.heightLimit = ChartImageWriter.parseSize(size);
        }

        this.inverted = context.isFastMode();
        this.limited = context.isSlowMode();
    }

    public void export() {
        String[] names = Report.getNames();
        BoardPrinter out = sink.getPrinter();

        if (out == null) {
            return;
        }

        Item[] rawItems;
        // The secondary edition reads the secondary option entries, but falls back to the primary
        // ones when Report.getNames() returns null.
        if (EditionConfig.isSecondary()) {
            rawItems = context.getSecondaryOptions().getEntries();
            if (names == null) {
                rawItems = context.getOptions().getEntries();
            }
        } else {
            rawItems = context.getOptions().getEntries();
        }

        // Summaries are built only from the entries that survive filterItems.
        List<MergedSummary> summaries = MergedSummary.buildAll(
                context, filterItems(rawItems));

        TableBuilder3 topTable = new TableBuilder3(context, items, summaries);
        topTable.setColumns(1);
        topTable.setStyle(sink.getNode().getIntAttribute(labels[10], -1),
                sink.getNode().getStringAttribute(labels[4], (String) null));
        // The limits are passed through even when they are -1.
        BufferedImage img = topTable.render(this.widthLimit, this.heightLimit);

        // The image is printed before the summary block, so it precedes the begin/end bracket.
        exportImage(img);


        out.printNewline();
        out.begin();

        // Each summary prints one indexed line using labels[0] as a format. Its four arguments are
        // the selected id for position i, the names description, the key's name and the owner's
        // name.
        for (int i = 0, size = summaries.size(); i < size; i++) {
            String title = null;
            try {
                title = TableBuilder3.getSelectedId(i);
                MergedSummary summary = summaries.get(i);
                String details = summary.describeNames();
                TreeNode6 id = summary.getKey();
                String tileId = summary.getOwner().getName();
                out.printIndexed(1, String.format(labels[0], title, details, id.getName(), tileId));
            } catch (Exception e) {
                AppLog.wrap(e);
                if (names == null) {
                    break;
                }
                continue;
            }
            // When Report.getNames() returns null, export returns after the first line without
            // calling out.end().
            if (names == null) {
                return;
            }
        }
        out.end();
        out.printNewline();
    }

    /**
     * An entry passes when each non-empty set contains its matching attribute: kind in
     * includedIds, code in includedTypes, state in filters. For example, with only includedTypes =
     * {T} set, just the entries whose code is T pass.
     */
    private ArrayList<Item> filterItems(Item[] rawItems) {
        ArrayList<Item> items2 = new ArrayList<>();
        String[] names = Report.getNames();
        Item[] array = rawItems;
        int length = array.length;
        int index = 0;
        int cond;
        while (true) {
            if (index < length) {
                Item option = array[index];
                cond = includedIds.size();
                // With Report.getNames() returning null, the loop stops before any entry is
                // tested.
                if (names == null) break;

                if ((cond <= 0 || includedIds.contains(option.getKind()) || names == null) &&
                        (includedTypes.size() <= 0 || includedTypes.contains(option.getCode()) || names == null) &&
                        (filters.size() <= 0 || filters.contains(option.getState()) || names == null)) {
                    items2.add(option);
                }

                index++;
                if (names != null) continue;
            }
            // An empty result returns a fresh empty list rather than the working list.
            cond = items2.isEmpty() ? 1 : 0;
            break;
        }

        if (cond != 0) {
            return new ArrayList<>();
        }

        if (maxCountA < 0 && maxCountB < 0 && maxCountC < 0) {
            return items2;
        }

        // The selections are unioned in X, Y, Z order, so an entry chosen by several measures
        // appears once, at its first position.
        ArrayList<Item> items3 = new ArrayList<>();
        mergeUnique(items3, selectByX(items2));
        mergeUnique(items3, selectByY(items2));
        mergeUnique(items3, selectByZ(items2));
        return items3;
    }

    /**
     * Appends each entry not already present, using List.contains and therefore equals.
     */
    private void mergeUnique(List<Item> results, List<Item> top) {
        String[] names = Report.getNames();
        Item option;
        Iterator iterator;
        for (iterator = top.iterator(); iterator
                .hasNext(); ) {
            option = (Item) iterator.next();
            if (!results.contains(option))
                results.add(option);
            if (names == null)
                break;
        }
    }

    /**
     * An uncapped measure yields an empty list, so mergeUnique adds nothing for it. Otherwise
     * every entry is pushed through insertSortedX, leaving at most maxCountA entries.
     */
    private List<Item> selectByX(List<Item> all) {
        String[] names = Report.getNames();
        Item option;
        Iterator iterator;
        if (maxCountA < 0)
            return Collections.emptyList();
        List<Item> top = new ArrayList<>();
        for (iterator = all.iterator(); iterator
                .hasNext(); ) {
            option = (Item) iterator.next();
            insertSortedX(top, option);
            if (names == null)
                break;
        }
        return top;
    }

    /**
     * Same as selectByX, but ranks by the fallback renderer's value and caps at maxCountB.
     */
    private List<Item> selectByY(List<Item> all) {
        String[] names = Report.getNames();
        Item option;
        Iterator iterator;
        if (maxCountB < 0)
            return Collections.emptyList();
        List<Item> top = new ArrayList<>();
        for (iterator = all.iterator(); iterator
                .hasNext(); ) {
            option = (Item) iterator.next();
            insertSortedY(top, option);
            if (names == null)
                break;
        }
        return top;
    }

    /**
     * Same as selectByX, but places entries by rank and threshold through insertSortedZ and caps
     * at maxCountC.
     */
    private List<Item> selectByZ(List<Item> all) {
        String[] names = Report.getNames();
        Item option;
        Iterator iterator;
        if (maxCountC < 0)
            return Collections.emptyList();
        List<Item> top = new ArrayList<>();
        for (iterator = all.iterator(); iterator
                .hasNext(); ) {
            option = (Item) iterator.next();
            insertSortedZ(top, option);
            if (names == null)
                break;
        }
        return top;
    }

    /**
     * Scans from the end and steps left while the previous item's index is smaller than the new
     * item's. This keeps the list in descending order of createStyle(xAxis).getIndex(), with ties
     * placed after earlier arrivals. If the size then exceeds the cap, the smallest item is
     * removed. Example with cap 2 and list [9,5]: inserting 7 gives [9,7,5], and 5 is then
     * dropped. A cap of 0 drops every item.
     */
    private void insertSortedX(List<Item> out, Item item) {
        String[] names = Report.getNames();
        int i = out.size();
        int cond;
        while (true) {
            if (0 < i) {
                double a = out.get(i - 1).createStyle(xAxis).getIndex();
                double b = item.createStyle(xAxis).getIndex();
                cond = a > b ? 1 : a == b ? 0 : -1;
                if (names == null) {
                    break;
                }
                if (cond < 0 || names == null) {
                    i--;
                    if (names != null)
                        continue;
                }
            }
            out.add(i, item);
            double count = out.size();
            cond = count > maxCountA ? 1 : count == maxCountA ? 0 : -1;
            break;
        }
        if (cond > 0) {
            out.remove(out.size() - 1);
        }
    }

    /**
     * Same insertion and trimming as insertSortedX, ordered by
     * createFallbackRenderer(xAxis).getValue() and capped at maxCountB.
     */
    private void insertSortedY(List<Item> out, Item item) {
        String[] names = Report.getNames();
        int i = out.size();
        int cond;
        while (true) {
            if (0 < i) {
                double a = out.get(i - 1).createFallbackRenderer(xAxis).getValue();
                double b = item.createFallbackRenderer(xAxis).getValue();
                cond = a > b ? 1 : a == b ? 0 : -1;
                if (names == null) {
                    break;
                }
                if (cond < 0 || names == null) {
                    i--;
                    if (names != null)
                        continue;
                }
            }
            out.add(i, item);
            double count = out.size();
            cond = count > maxCountB ? 1 : count == maxCountB ? 0 : -1;
            break;
        }
        if (cond > 0) {
            out.remove(out.size() - 1);
        }
    }

    private void insertSortedZ(List<Item> out, Item item) {
        String[] names = Report.getNames();
        // The threshold is the settings-store value at the item's rank, or in slow mode the item's
        // own text-style index.
        int myRank = item.createWeight(xAxis).getRank();
        double threshold = context.getSettingsStore()
                .getValueAt(myRank);
        if (context.isSlowMode()) {
            threshold = item.createTextStyle(xAxis).getIndex();
        }
        int i = out.size();
        int j;
        while (true) {
            if (0 < i) {
                Item other = out.get(i - 1);
                j = inverted ? 1 : 0;
                if (names == null)
                    break;
                // The scan steps left unless inverted is set and the neighbour's rank is at least
                // myRank, or limited is set and the neighbour's text index is at or above the
                // threshold. With neither flag set, every item goes to the front, so trimming
                // keeps the newest maxCountC arrivals.
                if ((j == 0 || other.createWeight(xAxis).getRank() < myRank || names == null) && (!limited || !(other.createTextStyle(xAxis).getIndex() >= threshold) || names == null)) {
                    i--;
                    if (names != null)
                        continue;
                }
            }
            out.add(i, item);
            double count = out.size();
            j = count > maxCountC ? 1 : count == maxCountC ? 0 : -1;
            break;
        }
        if (j > 0) {
            out.remove(out.size() - 1);
        }
    }
    /**
     * Encodes the image with ImageIO using labels[5] as the format name. It prints a header built
     * from labels[6] with the pixel size, then the bytes as hex. Nothing is printed without a
     * printer or an image.
     */
    public void exportImage(BufferedImage img) {
        String[] names = Report.getNames();
        BoardPrinter out = sink.getPrinter();
        if (out == null) {
            return;
        }
        if (img == null) {
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(img, labels[5], baos);
            baos.close();
            byte[] data = baos.toByteArray();

            out.print(String.format(labels[6], img.getWidth(), img.getHeight()));

            if (widthLimit > 0 || heightLimit > 0) {
                // Each dimension is multiplied by 15 for the labels[1] line, which is printed only
                // when a size limit is configured.
                int w = img.getWidth() * 15;
                int h = img.getHeight() * 15;
                out.print(String.format(labels[1], w, h));
            }

            // Hex-encode the image bytes, printing them in 2048-char chunks.
            int buflen = 2048;
            char[] buffer = new char[buflen];
            int bi = 0;
            for (byte b : data) {
                // Masking after the shift removes sign extension, so byte 0xFF (-1) gives 15 on
                // both halves and prints "FF", high nibble first.
                buffer[bi++] = hexDigits[b >> 4 & 0x0F];
                buffer[bi++] = hexDigits[b & 0x0F];
                // Each byte adds two chars to the 2048-char buffer, so a full chunk holds exactly
                // 1024 bytes.
                if (bi >= buffer.length) {
                    out.print(new String(buffer));
                    bi = 0;
                }
                if (names == null)
                    break;
            }
            // Flushes the final partial chunk.
            if (bi > 0)
                out.print(new String(buffer, 0, bi));

            out.print("");
        } catch (Exception e) {
            // Failures are shown through an error dialog and not rethrown, so part of the output
            // may already have been printed.
            ErrorDialogs.reportExceptionFor(context, null, e);
        }
    }

    /**
     * Twelve entries, used above as attribute names, format strings and the image format name.
     */
    private static final String[] labels;

    static {
        // Fills labels with twelve strings taken from fixed-length segments of the encoded string,
        // and assigns hexDigits once all segments are used.
        String[] decoded = new String[12];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();

        char segmentLength = 15;
        int pos = -1;

        outer:
        do {
            if (encoded.isEmpty()) break;
            int seed = 67;
            pos++;
            String segment = encoded.substring(pos, pos + segmentLength);
            int start = -1;

            do {
                int mode = start;
                int savedStart = start;
                char[] segmentChars = segment.toCharArray();
                int charCount = segmentChars.length;
                int k = 0;
                int end = charCount;
                char[] chars = segmentChars;
                int keyBase = seed;

                int needsMore;
                if (charCount <= 1) {
                    needsMore = 0;
                } else {
                    needsMore = 1;
                }

                do {
                    if (needsMore != 0) {
                        int endCopy = end;
                        char[] chars2 = chars;
                        int keyCopy = keyBase;
                        end = endCopy;
                        if (endCopy <= k) {
                            break;
                        }
                        needsMore = 0;
                        continue;
                    }

                    int keyBase2 = keyBase;
                    char[] chars2b = chars;
                    int idx2 = k;

                    do {
                        char[] target = chars2b;
                        int idxCopy = idx2;
                        int keyCopy2 = keyBase2;
                        char ch = chars2b[idx2];
                        int keyByte;

                        // The key value depends on the position modulo 7 and is combined with the
                        // segment's seed before being XORed into each char.
                        switch (k % 7) {
                            case 0:
                                keyByte = 67;
                                break;
                            case 1:
                                keyByte = 93;
                                break;
                            case 2:
                                keyByte = 61;
                                break;
                            case 3:
                                keyByte = 36;
                                break;
                            case 4:
                                keyByte = 50;
                                break;
                            case 5:
                                keyByte = 49;
                                break;
                            default:
                                keyByte = 91;
                                break;
                        }

                        target[idxCopy] = (char) (ch ^ (keyCopy2 ^ keyByte));
                        k++;

                        if (keyBase != 0) {
                            needsMore = 1;
                            break;
                        }

                        keyBase2 = keyBase;
                        chars2b = chars;
                        idx2 = keyBase;
                    } while (true);
                } while (true);

                String decodedString = new String(chars).intern();
                int endSnapshot = end;

                switch (mode) {
                    case 0:
                        decoded[count++] = decodedString;
                        pos += segmentLength;
                        if (pos < encodedLength) {
                            segmentLength = encoded.charAt(pos);
                            break;
                        }

                        do {
                            labels = decoded;
                            // Uppercase digits, indexed by a nibble value from 0 to 15.
                            hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
                            break outer;
                        } while (true);

                    default:
                        decoded[count++] = decodedString;
                        pos += segmentLength;
                        if (pos < encodedLength) {
                            segmentLength = encoded.charAt(pos);
                            continue outer;
                        }

                        encoded = "";
                        encodedLength = encoded.length();
                        segmentLength = 8;
                        pos = -1;
                        break;
                }

                seed = 98;
                pos++;
                segment = encoded.substring(pos, pos + segmentLength);
                start = 0;
            } while (true);
        } while (true);
    }
}
