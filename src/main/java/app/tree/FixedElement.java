package app.tree;

/** A named layer a document belongs to. */
public class FixedElement {
    private final String name;

    public FixedElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The layer's name, or an empty reference for anonymous output. */
    public String getReference(boolean anonymous) {
        return anonymous ? "" : name;
    }

    @Override
    public String toString() {
        return name;
    }
}
