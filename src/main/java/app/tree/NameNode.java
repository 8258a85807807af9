/*
 * Names come either from a rule's text through Lookup.findName or from a given set, and matching
 * asks the scope's configuration whether it owns any of them.
 */
package app.tree;

import java.util.HashSet;
import java.util.Set;

/** Selector matching a configuration that holds one of the given names itself. */
public class NameNode extends Selector {
    private final Set<NameNode2> names;

    NameNode(Node rule) {
        names = new HashSet<>();
        for (String name : Splitter.split(rule.outerHtml())) {
            NameNode2 entry = Lookup.findName(name.trim());
            if (entry != null) {
                names.add(entry);
            }
        }
    }

    NameNode(Set<NameNode2> names) {
        this.names = names;
    }

    /**
     * Returns the set itself, not a copy.
     */
    Set<NameNode2> getNames() {
        return names;
    }

    @Override
    public boolean matches(ConfigScope scope) {
        TreeNode5 config = scope.getConfig();
        // A scope without a configuration never matches.
        return config != null && config.hasAnyOwnKey(names);
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        output.append(names);
    }
}
