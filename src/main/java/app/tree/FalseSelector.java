/*
 * Provides one shared selector that rejects every scope. Its written form is only the indent.
 */
package app.tree;

/** Selector matching no scope. */
public class FalseSelector extends Selector {
    private static final FalseSelector INSTANCE = new FalseSelector();

    private FalseSelector() {
    }

    public static Selector instance() {
        return INSTANCE;
    }

    @Override
    public boolean matches(ConfigScope scope) {
        return false;
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
    }
}
