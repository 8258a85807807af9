package app.tree;

/** Importance of a node, with the weight it gives to its values. */
public enum Base {
    IMPORTANT(1.0), VERY_IMPORTANT(2.0), CRITICAL(3.0);

    private final double value;

    Base(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public static Base fromOrdinal(int ordinal) {
        Base[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : IMPORTANT;
    }
}
