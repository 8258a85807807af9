/*
 * Reads a minimum from the rule node's text and matches a scope whose counts sum to at least that
 * minimum; appendTo writes the minimum after the indent.
 */
package app.tree;

/** Selector matching a scope that counts at least the given number of entries. */
public class NumberSelector extends Selector {
    private final int minimum;

    NumberSelector(Node rule) {
        int value;
        try {
            value = Integer.parseInt(rule.outerHtml().trim());
        } catch (Exception e) {
            // Text that fails to parse gives a minimum of 0, so any scope with non-null counts
            // matches.
            value = 0;
        }
        minimum = value;
    }

    @Override
    public boolean matches(ConfigScope scope) {
        int[] counts = scope.getCounts();
        if (counts == null) {
            return false;
        }
        int total = 0;
        for (int count : counts) {
            total += count;
        }
        return total >= minimum;
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        output.append(minimum);
    }
}
