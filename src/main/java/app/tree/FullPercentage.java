package app.tree;

/**
 * Full sentinel in the percentage hierarchy.
 *
 * Values are {@code 100} on the diagonal and zero elsewhere; any change
 * switches to a sparse copy.
 */
class FullPercentage extends Percentage {
    /**
     * Creates the full sentinel.
     */
    private FullPercentage() {
    }

    /**
     * Returns 100 for identical symbol indexes and 0 otherwise.
     *
     * @param row first matrix index
     * @param column second matrix index
     * @return the percentage value
     */
    @Override // app.tree.Percentage
    public int combineValues(int row, int column) {
        if (row == column) {
            return 100;
        }
        return 0;
    }

    /**
     * Switches to a sparse copy when a value differs from full. This
     * instance is returned when the result remains full.
     *
     * @param row first matrix index
     * @param column second matrix index
     * @param value percentage value for the cell
     * @return Percentage result
     */
    @Override // app.tree.Percentage
    public Percentage blendValues(int row, int column, int value) {
        // Writes that leave the value unchanged keep the shared sentinel. Any other write goes to
        // a fresh copy, so FULL itself is never modified.
        if (row == column && value == 100) {
            return this;
        }
        if (row != column && value == 0) {
            return this;
        }
        MixedPercentage shared = new MixedPercentage(this);
        shared.setValue(row, column, value);
        return shared;
    }

    /**
     * Returns the union with another matrix.
     *
     * @param percentage other matrix
     * @return Percentage result
     */
    @Override // app.tree.Percentage
    public Percentage union(Percentage percentage) {
        // A union with the empty matrix or the full matrix stays full.
        if (percentage.isEmpty()) {
            return this;
        }
        if (percentage.isFull()) {
            return this;
        }
        // A mixed operand is handled by its own union, with this sentinel as the argument.
        return percentage.union(this);
    }

    /**
     * Returns the intersection with another matrix.
     *
     * @param percentage other matrix
     * @return the intersection result
     */
    @Override // app.tree.Percentage
    public Percentage intersect(Percentage percentage) {
        if (percentage.isEmpty()) {
            return EMPTY;
        }
        if (percentage.isFull()) {
            return FULL;
        }
        // The intersection with a mixed operand is returned as a new copy, separate from the
        // argument.
        return new MixedPercentage(percentage);
    }

    /**
     * Returns this instance.
     *
     * @return the reduce result
     */
    @Override // app.tree.Percentage
    public Percentage reduce() {
        return this;
    }

    /**
     * The full matrix is never empty.
     *
     * @return {@code false}
     */
    @Override // app.tree.Percentage
    public boolean isEmpty() {
        return false;
    }

    /**
     * The full matrix is always full.
     *
     * @return {@code true}
     */
    @Override // app.tree.Percentage
    public boolean isFull() {
        return true;
    }

    /**
     * Creates a FullPercentage.
     *
     * @param placeholder7 unused marker argument
     */
    /* synthetic */ FullPercentage(Placeholder7 placeholder7) {
        this();
    }
}
