/*
 * Selects configurations by name with a wildcard pattern: the constructor turns the rule's text
 * into a case-insensitive regular expression once, and matches tests each scope's configuration
 * name against it.
 */
package app.tree;

import java.util.regex.Pattern;

/** Selector matching a configuration whose name fits a pattern with '*' and '?' wildcards. */
public class WildcardSelector extends Selector {
    private final String pattern;
    private final Pattern regex;

    WildcardSelector(Node rule) {
        String text = rule.outerHtml();
        pattern = text == null ? "" : text.trim();
        StringBuilder sb = new StringBuilder();
        // Each '*' becomes ".*", each '?' becomes '.', and every other character is quoted on its
        // own so it matches literally; for example "ab*" matches "ABc".
        for (char c : pattern.toCharArray()) {
            if (c == '*') {
                sb.append(".*");
            } else if (c == '?') {
                sb.append('.');
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        regex = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
    }

    @Override
    public boolean matches(ConfigScope scope) {
        TreeNode5 config = scope.getConfig();
        // A scope with no configuration, or a configuration with no name, never matches; matches()
        // requires the whole name to fit the pattern.
        return config != null && config.getName() != null && regex.matcher(config.getName()).matches();
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        output.append(pattern);
    }
}
