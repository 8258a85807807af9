/*
 * Combines sub-selectors with logical AND. Children come from parsing each child element of a rule
 * or from a given list, and matching stops at the first child that fails. Output wraps the
 * children in braces, one per line, indented one level deeper.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

/** Selector matching a scope that all of its sub-selectors match. */
public class AllSelector extends Selector {
    private final List<Selector> children;

    AllSelector() {
        children = new ArrayList<>();
    }

    /**
     * Children that parse to null are dropped by add.
     */
    AllSelector(Node rule) {
        this();
        for (Node n : rule.childElements()) {
            add(Selector.parseOne(n));
        }
    }

    AllSelector(List<Selector> children) {
        // The list is copied, so later changes to the caller's list do not reach this selector.
        this.children = new ArrayList<>(children);
    }

    public void add(Selector s) {
        if (s != null) {
            children.add(s);
        }
    }

    @Override
    public boolean matches(ConfigScope scope) {
        for (Selector s : children) {
            if (!s.matches(scope)) {
                return false;
            }
        }
        // With no children every scope matches.
        return true;
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        output.append('{').append('\n');
        for (Selector s : children) {
            s.appendTo(indent + 1, output);
            output.append('\n');
        }
        appendIndent(indent, output);
        output.append('}');
    }
}
