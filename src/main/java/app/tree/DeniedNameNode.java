/*
 * Selects a scope whose configuration holds, among its own keys, every name listed in the rule.
 * The rule text is split into names, each is trimmed and looked up, and names not found are
 * dropped. An empty set therefore matches any scope that has a configuration, and a scope without
 * one never matches.
 */
package app.tree;

import java.util.HashSet;
import java.util.Set;

/** Selector matching a configuration that holds every one of the given names itself. */
public class DeniedNameNode extends Selector {
    private final Set<NameNode2> names;

    DeniedNameNode(Node rule) {
        names = new HashSet<>();
        for (String name : Splitter.split(rule.outerHtml())) {
            NameNode2 entry = Lookup.findName(name.trim());
            if (entry != null) {
                names.add(entry);
            }
        }
    }

    DeniedNameNode(Set<NameNode2> names) {
        this.names = names;
    }

    @Override
    public boolean matches(ConfigScope scope) {
        TreeNode5 config = scope.getConfig();
        return config != null && config.getOwnKeys().containsAll(names);
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        output.append(names);
    }
}
