/*
 * Sums a scope's counts and matches when the total clears each Number bound and the Category3
 * range accepts it; the node constructor sets only the range, parsed from the rule's markup.
 */
package app.tree;

/**
 * Selector matching a scope whose total entry count lies in a range, and
 * between the optional lower and upper bounds.
 */
public class RangeNode extends Selector {
    private final Object lower;
    private final Object upper;
    private final Category3 range;

    RangeNode(Node rule) {
        this(null, null, new Category3(rule.outerHtml()));
    }

    RangeNode(Object lower, Object upper, Category3 range) {
        this.lower = lower;
        this.upper = upper;
        this.range = range;
    }

    @Override
    public boolean matches(ConfigScope scope) {
        int[] counts = scope.getCounts();
        // A scope without counts never matches.
        if (counts == null) {
            return false;
        }
        int total = 0;
        for (int count : counts) {
            total += count;
        }
        // Bounds that are not Numbers, null included, set no limit; lower 2, upper 5 and counts
        // {1,3} give total 4, which passes both.
        if (lower instanceof Number && total < ((Number) lower).intValue()) {
            return false;
        }
        if (upper instanceof Number && total > ((Number) upper).intValue()) {
            return false;
        }
        return range == null || range.accepts(total);
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
        if (range != null) {
            output.append(range);
        }
    }
}
