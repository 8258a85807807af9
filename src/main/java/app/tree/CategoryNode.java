/*
 * Matches a scope when the priority of its configuration is among a set of categories kept as bits
 * by ordinal. The rule's text is split into names, and unknown names are dropped.
 */
package app.tree;

import java.util.BitSet;

/** Selector matching a configuration whose priority category is one of the given ones. */
public class CategoryNode extends Selector {
    private final BitSet categories;

    CategoryNode(Node rule) {
        categories = new BitSet();
        for (String name : Splitter.split(rule.outerHtml())) {
            Category c = Category.find(name);
            if (c != null) {
                categories.set(c.ordinal());
            }
        }
    }

    CategoryNode(BitSet categories) {
        // The given BitSet is stored as is, so later changes to it alter what this selector
        // matches.
        this.categories = categories;
    }

    @Override
    public boolean matches(ConfigScope scope) {
        TreeNode5 config = scope.getConfig();
        // A scope without a configuration, or a configuration without a priority, does not match.
        return config != null && config.getPriority() != null && categories.get(config.getPriority().ordinal());
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        for (Category c : Category.values()) {
            if (categories.get(c.ordinal())) {
                // Each selected label is followed by a space and there is no closing mark; with no
                // bits set only the indent is written.
                output.append(c.getLabel()).append(' ');
            }
        }
    }
}
