/*
 * Matches a scope whose configuration's name equals the trimmed rule text, with case taken into
 * account. A null text becomes an empty name, and a scope without a configuration never matches.
 */
package app.tree;

/** Selector matching the configuration with exactly the given name. */
public class ExactSelector extends Selector {
    private final String name;

    ExactSelector(Node rule) {
        String text = rule.outerHtml();
        name = text == null ? "" : text.trim();
    }

    @Override
    public boolean matches(ConfigScope scope) {
        TreeNode5 config = scope.getConfig();
        return config != null && name.equals(config.getName());
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        output.append(name);
    }
}
