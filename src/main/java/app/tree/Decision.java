package app.tree;

/** Whether an item applies: yes, no, or mixed (some children yes, some no). */
public enum Decision {
    YES, NO, Dots;

    public String getLabel() {
        return this == Dots ? "..." : name();
    }

    public String getText() {
        return getLabel();
    }

    public String text() {
        return getLabel();
    }
}
