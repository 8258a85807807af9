/*
 * Turns model objects into short display strings by choosing a template and filling it with two
 * text fields of the object. formatValue gets the template from the project context that matches
 * the value's type, and formatWith takes one inline template. Both pick the per-type formatter
 * through an ordered chain of instanceof checks, so the first matching type wins. Most formatters
 * hand a name-like field and a second field to fillTemplate, which substitutes them for two tokens
 * from a shared string table and truncates the result. The static initializer fills that table,
 * and every method reads from it.
 */
package app.tree;

class MessageFormatter {
    /** Formats a value with the template the project holds for its type. */
    static String formatValue(ProjectContext2 project, Object value) {
        // A null value yields an empty string before the project is consulted; with no project the
        // plain toString text is truncated instead.
        if (value == null) return "";
        if (project == null) return truncate(value.toString());
        try {
            // The order matters when a value implements several of these types, because only the
            // first matching branch runs.
            if (value instanceof ConfigItem) return formatSpan(project.getSpanContext(), (ConfigItem) value);
            if (value instanceof Element) return formatPair(project.getFolderContext(), (Element) value);
            if (value instanceof TreeNode6) return formatCounted(project.getConfigContext(), (TreeNode6) value);
            if (value instanceof Asset) return formatBounded(project.getBitsContext(), (Asset) value);
            if (value instanceof AbstractItem) return formatRanged(project.getBitsContext(), (AbstractItem) value);
            if (value instanceof ModelEntity) return formatItem(project.getNodeContext(), (ModelEntity) value);
            if (value instanceof TreeNode3) return formatTagged(project.getTreeContext(), (TreeNode3) value);
            if (value instanceof GroupNode2) return formatMarked(project.getGroupContext(), (GroupNode2) value);
            if (value instanceof SymbolEntry) return formatDelimited(project.getCategoryContext(), (SymbolEntry) value);
            // Topic, Workspace and Adjustment skip templating here and return their raw toString
            // text without truncation.
            if (value instanceof Topic) return value.toString();
            if (value instanceof Workspace) return value.toString();
            if (value instanceof TreeNode4) return formatOptional(project.getAttributeContext(), (TreeNode4) value);
            if (value instanceof RecordNode) return formatSized(project.getRecordContext(), (RecordNode) value);
            if (value instanceof TreeNode5) return formatPlaced(project.getColumnContext(), (TreeNode5) value);
            if (value instanceof Adjustment) return value.toString();
            if (value instanceof Task2) return ((Task2) value).getId();
            if (value instanceof Scenario) return ((Scenario) value).getLabel();
            if (value instanceof Grade) return formatIndexed(project.getIndexContext(), (Grade) value);
            if (value instanceof NameNode2) return formatSlice(project.getGraphContext(), (NameNode2) value);
            return truncate(value.toString());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a value using an inline template string. */
    static String formatWith(String template, Object value) {
        // A null template falls back to truncated toString. AbstractItem, Task2, Grade and
        // NameNode2 have no branch here, so they also reach the toString fallback at the end.
        if (template == null) return truncate(value.toString());
        if (value instanceof ConfigItem) return formatSpan(template, (ConfigItem) value);
        if (value instanceof Element) return formatPair(template, (Element) value);
        if (value instanceof TreeNode6) return formatCounted(template, (TreeNode6) value);
        if (value instanceof Asset) return formatBounded(template, (Asset) value);
        if (value instanceof ModelEntity) return formatItem(template, (ModelEntity) value);
        if (value instanceof TreeNode3) return formatTagged(template, (TreeNode3) value);
        if (value instanceof GroupNode2) return formatMarked(template, (GroupNode2) value);
        if (value instanceof SymbolEntry) return formatDelimited(template, (SymbolEntry) value);
        if (value instanceof Topic) return formatQuoted(template, (Topic) value);
        if (value instanceof Workspace) return formatNamed(template, (Workspace) value);
        if (value instanceof TreeNode4) return formatOptional(template, (TreeNode4) value);
        if (value instanceof RecordNode) return formatSized(template, (RecordNode) value);
        if (value instanceof TreeNode5) return formatPlaced(template, (TreeNode5) value);
        if (value instanceof Adjustment) return formatPlain(template, (Adjustment) value);
        if (value instanceof Scenario) return ((Scenario) value).getLabel();
        return truncate(value.toString());
    }

    /** Formats a workspace with the template read from the node. */
    public static String formatMessage(Node node, Workspace pushedObjects) {
        // The template is the string that putAttribute returns for table key 8 when it is given a
        // null value.
        String title = node.putAttribute(MessageFormatter.constants[8], (String) null);
        return formatNamed(title, pushedObjects);
    }

    /** Formats an Element with the given pattern. */
    static String formatPair(String pattern, Element element) {
        try {
            return fillTemplate(pattern, element.getName(), element.getLabel());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a ConfigItem with the given pattern. */
    static String formatSpan(String pattern, ConfigItem item) {
        try {
            return fillTemplate(pattern, item.getName(), item.getValue());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a name node with the given pattern. */
    static String formatSlice(String pattern, NameNode2 node) {
        try {
            return fillTemplate(pattern, node.getPrimaryName(), node.getFullName());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a TreeNode6 with the given pattern. */
    static String formatCounted(String pattern, TreeNode6 items) {
        try {
            return fillTemplate(pattern, items.getName(), items.getTitle());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats Asset with the given pattern. */
    static String formatBounded(String pattern, Asset items) {
        try {
            return fillTemplate(pattern, items.getName(), items.getTitle());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats an AbstractItem with the given pattern. */
    static String formatRanged(String pattern, AbstractItem items) {
        try {
            return fillTemplate(pattern, items.getName(), items.getTitle());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a ModelEntity with the given pattern. */
    static String formatItem(String pattern, ModelEntity item) {
        try {
            return fillTemplate(pattern, item.getTitle(), item.getLabel());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a TreeNode3 with the given pattern. */
    static String formatTagged(String pattern, TreeNode3 node) {
        try {
            return fillTemplate(pattern, node.getText(), node.getTitle());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a group with the given pattern. */
    static String formatMarked(String pattern, GroupNode2 group) {
        try {
            return fillTemplate(pattern, group.getLabel(), group.getTitle());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a symbol with the given pattern. */
    static String formatDelimited(String pattern, SymbolEntry symbol) {
        try {
            return fillTemplate(pattern, symbol.getName(), symbol.getQualifier());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a topic with the given pattern. */
    static String formatQuoted(String pattern, Topic topic) {
        try {
            return fillTemplate(pattern, topic.getName(), topic.getTitle());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a workspace with the given pattern. */
    static String formatNamed(String pattern, Workspace subtree) {
        try {
            return fillTemplate(pattern, subtree.getName2(), subtree.getVersion());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a TreeNode4 with the given pattern; a root node fills only its label. */
    static String formatOptional(String pattern, TreeNode4 attr) {
        try {
            // A root node fills the first token with its label and the second with an empty
            // string; other nodes use name then label.
            if (attr.isRoot()) return fillTemplate(pattern, attr.getLabel(), "");
            return fillTemplate(pattern, attr.getName(), attr.getLabel());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a record with the given pattern. */
    static String formatSized(String pattern, RecordNode record) {
        try {
            return fillTemplate(pattern, record.getName(), record.getType());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a TreeNode5 with the given pattern. */
    static String formatPlaced(String pattern, TreeNode5 placement) {
        try {
            return fillTemplate(pattern, placement.getName(), placement.getTitle());
        } catch (Exception e) {
            return "";
        }
    }

    /** Formats a grade value as two numeric parts using the resolved pattern. */
    static String formatIndexed(String pattern, Grade index) {
        // The result of getNames decides below which digit split is used for values above 99.
        String[] memo = ProjectContext2.getNames();
        try {
            if (pattern == null) return index.toString();
            int value = index.getValue();
            // Negative values produce an empty string.
            if (value < 0) return "";
            int part1;
            int part2;
            // For values above 99 the parts are the hundreds digit and the tens digit, so 345
            // gives 3 and 4. When getNames returned null they become value / 10 and the last digit
            // instead (34 and 5), and the alternate resolver is then applied to the
            // already-resolved pattern.
            if (value > 99) {
                part1 = value / 100;
                part2 = value / 10 % 10;
                pattern = resolveAlias(pattern);
                if (memo == null) {
                    part1 = value / 10;
                    part2 = value % 10;
                    pattern = resolveAlternate(pattern);
                }
            }
            else {
                // For 0 to 99 the parts are the tens and ones digits, so 57 gives 5 and 7.
                part1 = value / 10;
                part2 = value % 10;
                pattern = resolveAlternate(pattern);
            }
            // A resolver that matched nothing returns null, so String.format throws
            // NullPointerException and the catch below returns the grade's own toString text.
            return String.format(pattern, new Object[] { part1, part2 });
        } catch (Exception e) {
            return index.toString();
        }
    }

    /** Resolves the pattern used for values above 99; null if none matches. */
    private static String resolveAlias(String pattern) {
        // Matching ignores case; each of the two accepted patterns maps to a fixed format string
        // from the table.
        if (pattern.equalsIgnoreCase(MessageFormatter.constants[6])) return MessageFormatter.constants[2];
        if (pattern.equalsIgnoreCase(MessageFormatter.constants[11])) return MessageFormatter.constants[1];
        return null;
    }

    /** Resolves the pattern used for values up to 99; null if none matches. */
    private static String resolveAlternate(String pattern) {
        if (pattern.equalsIgnoreCase(MessageFormatter.constants[5])) return MessageFormatter.constants[3];
        if (pattern.equalsIgnoreCase(MessageFormatter.constants[12])) return MessageFormatter.constants[0];
        return null;
    }

    /** Returns the adjustment's text; the pattern is not used. */
    static String formatPlain(String pattern, Adjustment adj) {
        // Any exception from toString becomes an empty string.
        try {
            return adj.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Fills template with name and value tokens. */
    private static String fillTemplate(String pattern, String name, String value) {
        // A null or empty pattern uses the default format from table entry 7; that result is not
        // truncated.
        if (pattern == null || pattern.length() == 0) {
            return String.format(MessageFormatter.constants[7], name, value);
        }
        // replaceAll treats the token as a regular expression and the replacement text specially,
        // so a name or value containing '$' or '\' can throw; each calling formatter catches this
        // and returns an empty string.
        String result = pattern.replaceAll(MessageFormatter.constants[9], name);
        result = result.replaceAll(MessageFormatter.constants[10], value);
        return truncate(result);
    }

    /** Truncates string to maximum length. */
    private static String truncate(String text) {
        // Text longer than 105 chars keeps its first 102 chars and gets the suffix from table
        // entry 4; a 150-char text becomes 102 chars plus that suffix.
        if (text.length() > TRUNC_LEN) text = text.substring(0, TRUNC_LEN - 3) + constants[4];
        return text;
    }

    private static final int TRUNC_LEN = 105;

    private static final String[] constants;

    // Decodes the obfuscated string table from two length-prefixed packed strings.
    static
    {
        // Thirteen slots, filled in order by the two packed strings; the methods above index them
        // from 0 to 12.
        String[] values = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 6;
        // Starting at -1 lets the pos++ below land on index 0 for the first segment, whose length
        // is given by segmentLength rather than read from the string.
        int pos = -1;
        int key = 29;
        boolean secondPart = false;
        while (true)
        {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 86; break;
                    case 1: mask = 7; break;
                    case 2: mask = 19; break;
                    case 3: mask = 115; break;
                    case 4: mask = 77; break;
                    case 5: mask = 18; break;
                    default: mask = 31; break;
                }
                // Each char is XORed with key ^ mask, with the mask cycling over seven values;
                // with key 29 at i % 7 = 0 the XOR value is 29 ^ 86 = 75.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            values[count++] = new String(chars).intern();
            // Each later segment is length-prefixed: the char just after a segment holds the next
            // segment's length, and pos++ at the top of the loop steps past that prefix.
            if ((pos += segmentLength) < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            // After the first packed string is used up, parsing switches to the second one with
            // key 127 and a first segment of 3 chars; the loop ends once the second string is used
            // up.
            if (secondPart) break;
            packed = "";
            packedLength = packed.length();
            segmentLength = 3;
            pos = -1;
            key = 127;
            secondPart = true;
        }
        constants = values;
    }
}
