package app.tree;

/** An identifier with its display label, shown by its label. */
public class LabeledPair {
    private final String id;
    private final String label;

    public LabeledPair(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
