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

    @Override
    public String toString() {
        return name;
    }
}
