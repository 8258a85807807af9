/*
 * Wraps one value for a cell, holding either cashflows or a quantity but never both. The
 * constructor sorts its argument by type: numbers become cashflows by their int value, and
 * anything else, null included, leaves both unset. merge picks the first detail that holds
 * something, and toString shows whichever value is set.
 */
package app.tree;

/** The value of a cell for one symbol: either a level ({@link Cashflows}) or a quantity. */
public class Detail {
    /**
     * NONE and EMPTY both hold nothing but are distinct objects, so identity checks can tell them
     * apart.
     */
    public static final Detail NONE = new Detail(null);
    public static final Detail EMPTY = new Detail(null);
    public static final Detail DEFAULT = new Detail(Cashflows.ZERO);

    private final Cashflows cashflows;
    private final Quantity quantity;

    public Detail(Object value) {
        if (value instanceof Cashflows) {
            cashflows = (Cashflows) value;
            quantity = null;
        } else if (value instanceof Quantity) {
            cashflows = null;
            quantity = (Quantity) value;
        } else if (value instanceof Number) {
            // A fractional number is truncated, so 2.7 gives the level of 2.
            cashflows = Cashflows.of(((Number) value).intValue());
            quantity = null;
        } else {
            cashflows = null;
            quantity = null;
        }
    }

    public static Detail of(int level) {
        return new Detail(Cashflows.of(level));
    }

    public static Detail of(Cashflows cashflows) {
        // A null argument gives the shared NONE instead of a fresh empty detail.
        return cashflows == null ? NONE : new Detail(cashflows);
    }

    /** The first value that holds something, else the second. */
    public static Detail merge(Detail first, Detail second) {
        // A null first detail, or one holding nothing, yields second, which may itself be null.
        if (first == null || first.cashflows == null && first.quantity == null) {
            return second;
        }
        return first;
    }

    public Cashflows getCashflows() {
        return cashflows;
    }

    public Quantity getQuantity() {
        return quantity;
    }

    public Quantity getValue() {
        return quantity;
    }

    @Override
    public String toString() {
        if (cashflows != null) {
            return cashflows.toString();
        }
        return quantity != null ? quantity.toString() : "";
    }
}
