/*
 * Represents a node of a boolean filter tree over Item objects. Its operator string picks how
 * matches() tests an item. Each rule holds the operands that operator uses: symbol codes, kind
 * flags, selected assets or child rules. The add methods create these collections lazily, so a
 * rule has only the ones its builder filled. The combining operators recurse into children.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;

public class FilterRule
{
    /**
     * Compared with equals in matches, so it must not be null when matches runs.
     */
    String                 operator;
    /**
     * Stays null until the first addChild call.
     */
    ArrayList<FilterRule>       children;
    private HashSet<SymbolEntry>   elements;
    private HashSet<NameNode2>     kinds;
    private ItemSelection2           values;
    private static final String[]  STRINGS;
    
    public FilterRule(final String operator) {
        this.operator = operator;
    }
    
    /**
     * A null Boolean throws NullPointerException when it is unboxed for the choice.
     */
    public FilterRule(final Boolean constantValue) {
        this(constantValue? FilterRule.STRINGS[4] : FilterRule.STRINGS[0]);
    }
    
    @Override
    public String toString() {
        return this.operator;
    }
    
    /**
     * Operators are tested in a fixed order, and the first one that equals this rule's operator
     * alone decides the result.
     */
    boolean matches(final Item voiceItem) {
        if (this.operator.equals(FilterRule.STRINGS[2])) {
            return true;
        }
        if (this.operator.equals(FilterRule.STRINGS[3])) {
            return false;
        }
        if (this.operator.equals("")) {
            return this.elements.contains(voiceItem.getCode());
        }
        if (this.operator.equals("")) {
            return voiceItem.getKind().hasAllFlags(this.kinds);
        }
        // Passes when any kind is either allowed by the scope's options or among its own keys; an
        // empty kind set gives false.
        if (this.operator.equals("")) {
            final TreeNode5 feature = voiceItem.getKind().getScope();
            for (final NameNode2 kind : this.kinds) {
                if (feature.getOptions().allows(kind)) {
                    return true;
                }
                if (feature.getOwnKeys().contains(kind)) {
                    return true;
                }
            }
            return false;
        }
        if (this.operator.equals("")) {
            // Passes when at least one related kind carries every flag in the set.
            for (final TreeNode6 related : voiceItem.getKind().getRelated()) {
                if (related.hasAllFlags(this.kinds)) {
                    return true;
                }
            }
            return false;
        }
        if (this.operator.equals("")) {
            final Asset voiceNode = voiceItem.getState();
            // An item with no state never matches, whatever is selected.
            if (voiceNode == null) {
                return false;
            }
            // Passes when the item's state lies under any one selected asset.
            for (final Asset selected : this.values.getSelected()) {
                if (voiceNode.isDescendantOf(selected)) {
                    return true;
                }
            }
            return false;
        }
        // Logical AND over children: it stops at the first child that fails, so later children are
        // not evaluated.
        if (this.operator.equals(FilterRule.STRINGS[6])) {
            for (final FilterRule child : this.children) {
                if (!child.matches(voiceItem)) {
                    return false;
                }
            }
            return true;
        }
        // Logical OR over children: it stops at the first child that passes.
        if (this.operator.equals(FilterRule.STRINGS[5])) {
            for (final FilterRule child : this.children) {
                if (child.matches(voiceItem)) {
                    return true;
                }
            }
            return false;
        }
        // An operator that no branch recognises is logged together with its text and treated as a
        // non-match.
        AppLog.printPair(FilterRule.STRINGS[1], (Object) this.operator);
        return false;
    }
    
    /**
     * Codes are kept in a HashSet, so adding the same code twice leaves one entry.
     */
    public void addElement(final SymbolEntry code) {
        if (this.elements == null) {
            this.elements = new HashSet<SymbolEntry>();
        }
        this.elements.add(code);
    }
    
    public void addKind(final NameNode2 kind) {
        if (this.kinds == null) {
            this.kinds = new HashSet<NameNode2>();
        }
        this.kinds.add(kind);
    }
    
    /**
     * The selection is created on first use; later assets are added to the same selection.
     */
    public void addValue(final Asset selection) {
        if (this.values == null) {
            this.values = new ItemSelection2();
        }
        this.values.add(selection);
    }
    
    public void addChild(final FilterRule rule) {
        if (this.children == null) {
            this.children = new ArrayList<FilterRule>();
        }
        this.children.add(rule);
    }
    
    static {
        final String[] decoded = new String[7];
        final int[] mask = { 32, 126, 8, 108, 110, 119, 123 };
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 5;
        int offset = -1;
        int key = 14;
        boolean secondPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char)(chars[pos] ^ (key ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the remaining entries come from a second packed block with its own key
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 2;
            offset = -1;
            key = 62;
        }
        STRINGS = decoded;
    }
}
