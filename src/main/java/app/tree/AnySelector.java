/*
 * Combines sub-selectors with logical OR. Children are parsed from a rule's child elements, and
 * matching returns true at the first child that matches. Output wraps the children in square
 * brackets, unlike the braces of AllSelector.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

/** Selector matching a scope that one of its sub-selectors matches. */
public class AnySelector extends Selector {
    private final List<Selector> children;

    AnySelector() {
        children = new ArrayList<>();
    }

    /**
     * A child element that parses to null is skipped by add.
     */
    AnySelector(Node rule) {
        this();
        for (Node n : rule.childElements()) {
            add(Selector.parseOne(n));
        }
    }

    public void add(Selector s) {
        if (s != null) {
            children.add(s);
        }
    }

    @Override
    public boolean matches(ConfigScope scope) {
        for (Selector s : children) {
            if (s.matches(scope)) {
                return true;
            }
        }
        // With no children no scope matches.
        return false;
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        output.append('[').append('\n');
        for (Selector s : children) {
            s.appendTo(indent + 1, output);
            output.append('\n');
        }
        appendIndent(indent, output);
        output.append(']');
    }
}
