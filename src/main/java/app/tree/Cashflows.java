package app.tree;

/** A whole-number level of a symbol (how many, how high), with shared ZERO and NONE values. */
public class Cashflows {
    public static final Cashflows ZERO = new Cashflows(0);
    public static final Cashflows NONE = new Cashflows(-1);
    public static final Cashflows DEFAULT = ZERO;

    private final int count;

    private Cashflows(int count) {
        this.count = count;
    }

    public static Cashflows of(int count) {
        if (count == 0) {
            return ZERO;
        }
        if (count < 0) {
            return NONE;
        }
        return new Cashflows(count);
    }

    public int getCount() {
        return count;
    }

    public double getAmount() {
        return count;
    }

    public double scale(double factor) {
        return count * factor;
    }

    /** The amount applied to a value (the value times the level). */
    public double apply(double value) {
        return scale(value);
    }

    public String format(int decimals) {
        return String.format("%." + Math.max(0, decimals) + "f", getAmount());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Cashflows && ((Cashflows) o).count == count;
    }

    @Override
    public int hashCode() {
        return count;
    }

    @Override
    public String toString() {
        return String.valueOf(count);
    }
}
