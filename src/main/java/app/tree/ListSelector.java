/*
 * Matches a scope when its per-type count array has a positive entry at the index of any selected
 * type.
 */
package app.tree;

import java.util.HashSet;
import java.util.Set;

/** Selector matching a scope that counts at least one entry of one of the given types. */
public class ListSelector extends Selector {
    private final Set<Category2> types;

    /**
     * Reads type names from the rule's text, trims each one, and keeps only those Lookup.findType
     * knows; unknown names are dropped.
     */
    ListSelector(Node rule) {
        types = new HashSet<>();
        for (String name : Splitter.split(rule.outerHtml())) {
            Category2 type = Lookup.findType(name.trim());
            if (type != null) {
                types.add(type);
            }
        }
    }

    ListSelector(Set<Category2> types) {
        this.types = types;
    }

    @Override
    public boolean matches(ConfigScope scope) {
        int[] counts = scope.getCounts();
        if (counts == null) {
            return false;
        }
        for (Category2 type : types) {
            int index = type.getIndex();
            // Indexes outside the count array are skipped rather than failing; e.g. counts {0, 3}
            // match a type of index 1 but not one of index 0 or 5.
            if (index >= 0 && index < counts.length && counts[index] > 0) {
                return true;
            }
        }
        // An empty type set never matches, and neither does a scope without counts.
        return false;
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        output.append(types);
    }
}
