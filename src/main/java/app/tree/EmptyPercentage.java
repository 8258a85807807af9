package app.tree;

/**
 * Empty sentinel in the percentage hierarchy.
 *
 * Queries return zero for every pair, intersections collapse to empty, and any
 * change switches to a sparse copy.
 */
class EmptyPercentage extends Percentage {
    /**
     * Creates the empty sentinel.
     */
    private EmptyPercentage() {
    }

    /**
     * Returns 0 for every pair of indexes.
     *
     * @param row first matrix index
     * @param column second matrix index
     * @return the percentage value
     */
    @Override // app.tree.Percentage
    public int combineValues(int row, int column) {
        return 0;
    }

    /**
     * Switches to a sparse copy when a value differs from empty. This
     * instance is returned when the result remains empty.
     *
     * @param row first matrix index
     * @param column second matrix index
     * @param value percentage value for the cell
     * @return Percentage result
     */
    @Override // app.tree.Percentage
    public Percentage blendValues(int row, int column, int value) {
        // Writing 0 keeps the empty sentinel. For example, blendValues(1, 2, 0) returns EMPTY
        // itself.
        if (value == 0) {
            return this;
        }
        // A nonzero write builds a new sparse matrix, so EMPTY itself is never modified.
        MixedPercentage shared = new MixedPercentage();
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
        // Empty united with empty stays empty, and empty united with full returns the FULL
        // sentinel.
        if (percentage.isEmpty()) {
            return this;
        }
        if (percentage.isFull()) {
            return FULL;
        }
        // A mixed operand is copied into a new object rather than returned, so the result does not
        // share the argument's object.
        return new MixedPercentage(percentage);
    }

    /**
     * Returns the intersection with another matrix, which is always empty.
     *
     * @param percentage other matrix
     * @return the intersection result
     */
    @Override // app.tree.Percentage
    public Percentage intersect(Percentage percentage) {
        // The result is this sentinel whatever the argument is, FULL included.
        return this;
    }

    /**
     * Returns the full sentinel.
     *
     * @return the reduce result
     */
    @Override // app.tree.Percentage
    public Percentage reduce() {
        return FULL;
    }

    /**
     * The empty matrix is always empty.
     *
     * @return {@code true}
     */
    @Override // app.tree.Percentage
    public boolean isEmpty() {
        return true;
    }

    /**
     * The empty matrix is never full.
     *
     * @return {@code false}
     */
    @Override // app.tree.Percentage
    public boolean isFull() {
        return false;
    }

    /**
     * Creates a EmptyPercentage.
     *
     * @param placeholder7 unused marker argument
     */
    /* synthetic */ EmptyPercentage(Placeholder7 placeholder7) {
        this();
    }
}
