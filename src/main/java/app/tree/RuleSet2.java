/*
 * Keeps per-name on/off flags for elements and, based on an element's name, gives its child nodes
 * a threat level or a tag. dispatch compares the element's name case-insensitively against entries
 * of the decoded string table in a fixed order, and the first match picks the branch. Each branch
 * may update the children's bindings and then writes a result for the name into activeFlags or
 * inactiveFlags. isActive and isEnabled read only activeFlags, after mapping an alias to its
 * target, so they report true only once dispatch has marked the looked-up name enabled. All state
 * is static and shared by every caller.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RuleSet2 {
    /**
     * Declared first so the static block below can index it, since static initialisers run in
     * textual order.
     */
    private static final String[] strings = decodeStrings();
    private static final java.util.List<SymbolEntry> handlers = new java.util.ArrayList<>();
    /**
     * Name to enabled state; dispatch is its only writer, and a name it never handled reads as
     * false.
     */
    private static final Map<String, Boolean> activeFlags = new HashMap<>();
    /**
     * Set true by the tagging branch and false by the fallback; isActive never consults it.
     */
    private static final Map<String, Boolean> inactiveFlags = new HashMap<>();
    /**
     * Maps an alias to its target; isActive resolves only one step, so a target that is itself an
     * alias is not followed further.
     */
    private static final Map<String, String> aliases = new HashMap<>();
    private static final Map<String, java.util.List<SymbolEntry>> entriesByKey = new HashMap<>();
    private static final Map<String, Boolean> flags = new HashMap<>();

    static {
        aliases.put(strings[2], strings[8]);
        aliases.put(strings[6], strings[1]);
        aliases.put(strings[21], strings[13]);
        // Five handlers, held in this registration order.
        handlers.add(EntryRegistry2.getNullEntry());
        handlers.add(EntryRegistry2.getBlankEntry());
        handlers.add(EntryRegistry2.getVoidEntry());
        handlers.add(EntryRegistry2.getNoneEntry());
        handlers.add(EntryRegistry2.getEmptyEntry());
    }

    // The string table is stored as packed, XOR-masked segments.
    private static String[] decodeStrings() {
        // Twenty-nine slots; dispatch indexes entries up to 28.
        String[] table = new String[29];
        int count = unpack("", 10, 56, table, 0);
        // Starts at the index the first run returned, with its own first length and key.
        unpack("", 9, 3, table, count);
        return table;
    }

    // Each segment after the first is prefixed by one char holding its length.
    private static int unpack(String packed, int length, int key, String[] table, int count) {
        int pos = 0;
        while (true) {
            // An empty input leaves the table untouched and returns count as given.
            if (packed.isEmpty()) return count;
            table[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            // The char's numeric value becomes the next segment's length.
            length = packed.charAt(pos++);
        }
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int i = 0;
        do {
            // Inside the loop because the do-while body runs once even for an empty segment.
            if (segment.isEmpty()) return segment;
            int mask;
            // Same seven-step cycle as in RuleLoader but with different masks, so the two tables
            // cannot share a decoder.
            switch (i % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 81;
                    break;
                case 5:
                    mask = 60;
                    break;
                default:
                    mask = 84;
                    break;
            }
            // Each char is XORed with key ^ mask for its position.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static Set<String> aliasNames() {
        // Returns the live key view of aliases, so removing a name through it also removes the
        // alias.
        return aliases.keySet();
    }

    public static String resolveAlias(String name) {
        // Returns null for a name that is not an alias.
        return aliases.get(name);
    }

    public static void apply(Element element, SelectionFlags flags) {
        element.getName();
    }

    public static boolean isEnabled(Element element) {
        // A null element counts as disabled instead of throwing.
        if (element == null) {
            return false;
        }
        return isActive(element.getName());
    }

    public static boolean isActive(String name) {
        // For example, a query for strings[2] reads the flag stored under strings[8], per the
        // static block.
        if (aliases.containsKey(name)) {
            name = aliases.get(name);
        }
        Boolean b = activeFlags.get(name);
        // Missing names and names marked false both give false.
        return b != null && b;
    }

    public static void dispatch(Element element) {
        String[] sharedStrings = Node2.getSharedStrings();
        if (element == null) {
            return;
        }
        // Used as is: aliases are not resolved here, so flags are stored under the element's own
        // name.
        String key = element.getName();
        // Branches are tested top to bottom and the first case-insensitive match returns; this one
        // and the other disable-only branches leave the children alone and store false.
        if (key.equalsIgnoreCase(strings[23])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[10])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[24])) {
            // Every child's binding gets the secondary threat before true is stored for the name.
            for (Node2 node : element.getChildren()) {
                node.getBinding().setThreat(ThreatRegistry.secondaryThreat);
                if (sharedStrings != null) {
                    return;
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markEnabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[27])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[16])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[4])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[14])) {
            for (Node2 node : element.getChildren()) {
                node.getBinding().setThreat(ThreatRegistry.secondaryThreat);
                if (sharedStrings != null) {
                    return;
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markEnabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[20])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[17])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[11])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[25])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        // Children are tested by identifier and only those that match get the primary threat; the
        // name is then stored as disabled.
        if (key.equalsIgnoreCase(strings[0])) {
            for (Node2 node : element.getChildren()) {
                if (sharedStrings != null) {
                    return;
                }
                if (node.getIdentifier().equalsIgnoreCase("")) {
                    node.getBinding().setThreat(ThreatRegistry.primaryThreat);
                }
                if (node.getIdentifier().equalsIgnoreCase("")) {
                    node.getBinding().setThreat(ThreatRegistry.primaryThreat);
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markDisabled(e);
            return;
        }
        // A child that matches several tests keeps the threat from the last test it matches; the
        // name is then stored as enabled.
        if (key.equalsIgnoreCase(strings[28])) {
            for (Node2 node : element.getChildren()) {
                if (sharedStrings != null) {
                    return;
                }
                if (node.getIdentifier().equalsIgnoreCase("")) {
                    node.getBinding().setThreat(ThreatRegistry.secondaryThreat);
                }
                if (node.getIdentifier().equalsIgnoreCase("")) {
                    node.getBinding().setThreat(ThreatRegistry.primaryThreat);
                }
                if (node.getIdentifier().equalsIgnoreCase("")) {
                    node.getBinding().setThreat(ThreatRegistry.primaryThreat);
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markEnabled(e);
            return;
        }
        // Puts the primary threat on every child but stores the name as disabled; the next two
        // names follow the same pattern.
        if (key.equalsIgnoreCase(strings[26])) {
            for (Node2 node : element.getChildren()) {
                node.getBinding().setThreat(ThreatRegistry.primaryThreat);
                if (sharedStrings != null) {
                    return;
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[9])) {
            for (Node2 node : element.getChildren()) {
                node.getBinding().setThreat(ThreatRegistry.primaryThreat);
                if (sharedStrings != null) {
                    return;
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[3])) {
            for (Node2 node : element.getChildren()) {
                node.getBinding().setThreat(ThreatRegistry.primaryThreat);
                if (sharedStrings != null) {
                    return;
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[15])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[5])) {
            for (Node2 node : element.getChildren()) {
                node.getBinding().setThreat(ThreatRegistry.secondaryThreat);
                if (sharedStrings != null) {
                    return;
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markEnabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[22])) {
            for (Node2 node : element.getChildren()) {
                node.getBinding().setThreat(ThreatRegistry.secondaryThreat);
                if (sharedStrings != null) {
                    return;
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markEnabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[12])) {
            final Element e = element;
            markDisabled(e);
            return;
        }
        if (key.equalsIgnoreCase(strings[18])) {
            for (Node2 node : element.getChildren()) {
                node.getBinding().setThreat(ThreatRegistry.secondaryThreat);
                if (sharedStrings != null) {
                    return;
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markEnabled(e);
            return;
        }
        // Tags the children instead of setting a threat and writes only inactiveFlags, so
        // activeFlags keeps its old value, false if never set.
        if (key.equalsIgnoreCase(strings[19])) {
            for (Node2 node : element.getChildren()) {
                node.getBinding().setTag(strings[7]);
                if (sharedStrings != null) {
                    return;
                }
                if (sharedStrings != null) {
                    break;
                }
            }
            final Element e = element;
            markFlagged(e);
            return;
        }
        // Fallback for names that match no entry: both maps get false under the element's name.
        final Element e = element;
        markDisabled(e);
        clearFlag(e);
    }

    /**
     * Map.put returns the previous value, null for a new name; no caller here uses it.
     */
    private static Boolean markEnabled(Element element) {
        return activeFlags.put(element.getName(), true);
    }

    /**
     * Writes true into inactiveFlags only; isActive results do not change.
     */
    private static Boolean markFlagged(Element element) {
        return inactiveFlags.put(element.getName(), true);
    }

    /**
     * Overwrites any earlier true, so a later dispatch can turn a name off.
     */
    private static Boolean markDisabled(Element element) {
        return activeFlags.put(element.getName(), false);
    }

    /**
     * Writes false into inactiveFlags, replacing a true set by an earlier tagging dispatch.
     */
    private static Boolean clearFlag(Element element) {
        return inactiveFlags.put(element.getName(), false);
    }
}
