/*
 * Singleton selector whose matches answers true for any scope; appendTo writes only the
 * indentation, because there is no condition text to print.
 */
package app.tree;

/** Selector matching every scope. */
public class TrueSelector extends Selector {
    private static final TrueSelector INSTANCE = new TrueSelector();

    private TrueSelector() {
    }

    public static Selector instance() {
        return INSTANCE;
    }

    @Override
    public boolean matches(ConfigScope scope) {
        return true;
    }

    @Override
    public void appendTo(int indent, StringBuilder output) {
        appendIndent(indent, output);
    }
}
