/*
 * A tree of named rule nodes, built top-down with addChild, which returns the new child so that
 * deeper levels can be added to it; isSatisfied evaluates the tree recursively.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class RuleNode {

    private final boolean required;
    private final String name;
    private List<RuleNode> children = new ArrayList<>();

    RuleNode(final boolean required, final String name) {
        this.required = required;
        this.name = name;
    }

    public RuleNode addChild(final boolean required, final String name) {
        RuleNode child = new RuleNode(required, name);

        children.add(child);

        return child;
    }

    /**
     * An optional node is always satisfied; a required one needs at least one satisfied child. So
     * a required leaf fails, while a required node over one optional leaf passes.
     */
    public boolean isSatisfied() {

        if (!required) {
            return true;
        }

        for (RuleNode child : children) {
            if (child.isSatisfied()) {
                return true;
            }
        }

        return false;
    }

    public String getName() {
        return name;
    }

    public List<RuleNode> getChildren() {
        return children;
    }
}
