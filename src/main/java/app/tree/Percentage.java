package app.tree;

/**
 * Percentage matrix with values from {@code 0} to {@code 100}.
 *
 * The special instances {@link #EMPTY} and {@link #FULL} stand for the
 * all-zero matrix and the matrix with {@code 100} on the diagonal.
 */
public abstract class Percentage {
    /**
     * Sentinel percentage matrix with every value zero.
     */
    public static final Percentage EMPTY;

    /**
     * Sentinel percentage matrix with {@code 100} on the diagonal and zero elsewhere.
     */
    public static final Percentage FULL;

    static {
        // These are shared instances. The factories and simplify return them, rather than new
        // objects, for all-zero or full data.
        EMPTY = new EmptyPercentage((Placeholder7) null);
        FULL = new FullPercentage((Placeholder7) null);
    }

    /**
     * Converts a matrix description into a percentage matrix.
     *
     * @param shade description holding either diagonal values or a full matrix
     * @return matching percentage object, or {@code null} when there is no data
     */
    public static Percentage fromShade(Shade shade) {
        // A missing description gives null, not EMPTY, so callers must handle null.
        if (shade == null) {
            return null;
        }
        // When both forms are present, the diagonal values take precedence over the full matrix.
        if (Shade.getDiagonal(shade) != null) {
            return fromUniformRow(Shade.getDiagonal(shade));
        }
        if (Shade.getFull(shade) != null) {
            return fromMatrix(Shade.getFull(shade));
        }
        return null;
    }

    /**
     * Converts an array of values to either a sentinel or a sparse
     * matrix.
     *
     * @param values array values
     * @return sparse matrix or one of the sentinel percentages
     */
    static Percentage fromUniformRow(int[] values) {
        // The method returns -1 for mixed values, which matches neither sentinel. For example,
        // {0,0} gives EMPTY, {100,100} gives FULL, and {100,50} gives a sparse matrix.
        int uniformValue = uniformValue(values);
        if (uniformValue == 0) {
            return EMPTY;
        }
        if (uniformValue == 100) {
            return FULL;
        }
        // A uniform value other than 0 or 100, such as {50,50}, also becomes sparse.
        return new MixedPercentage(values);
    }

    /**
     * Converts a full square matrix to either a sentinel or sparse matrix.
     *
     * @param matrix square percentage matrix
     * @return sparse matrix or one of the sentinel percentages
     */
    private static Percentage fromMatrix(int[][] matrix) {
        // The identity check runs first. If the registry count is 0, an empty matrix counts as
        // identity and becomes FULL, not EMPTY.
        if (isIdentity(matrix)) {
            return FULL;
        }
        if (isAllZero(matrix)) {
            return EMPTY;
        }
        return new MixedPercentage(matrix);
    }

    /**
     * Normalizes a percentage back to a sentinel when it is empty or full.
     *
     * @param percentage percentage object to normalize
     * @return sentinel percentage when possible, otherwise a sparse copy
     */
    public static Percentage simplify(Percentage percentage) {
        if (percentage == null) {
            return null;
        }
        if (percentage.isEmpty()) {
            return EMPTY;
        }
        if (percentage.isFull()) {
            return FULL;
        }
        // Any other input yields a new sparse object built from it, not the argument itself.
        return new MixedPercentage(percentage);
    }

    /**
     * Returns the common value of an array only when all values are identical.
     *
     * @param values values to check
     * @return uniform value, or -1 when the array is mixed
     */
    private static int uniformValue(int[] values) {
        int[] guard = TreeNode5.getGuard();
        // The array must have at least one element, or this index throws.
        int first = values[0];
        int[] checked = values;
        int[] guardCopy = guard;
        for (int value : checked) {
            if (guardCopy == null) {
                return value;
            }
            if (value != first) {
                return -1;
            }
            if (guardCopy == null) {
                break;
            }
        }
        return first;
    }

    /**
     * Tests whether every entry of a dense matrix equals zero.
     *
     * @param matrix dense matrix to test
     * @return {@code true} when all entries are zero
     */
    private static boolean isAllZero(int[][] matrix) {
        int[] guard = TreeNode5.getGuard();
        int i = 0;
        while (i < matrix.length) {
            if (guard == null) {
                return false;
            }
            int j = 0;
            while (j < matrix[i].length) {
                if (matrix[i][j] != 0) {
                    return false;
                }
                j++;
                if (guard == null) {
                    break;
                }
            }
            i++;
            if (guard == null) {
                break;
            }
        }
        return true;
    }

    /**
     * Tests whether a dense matrix has {@code 100} along the diagonal
     * and zero elsewhere.
     *
     * @param matrix dense matrix to test
     * @return {@code true} when the matrix is an identity-like full matrix
     */
    private static boolean isIdentity(int[][] matrix) {
        int[] guard = TreeNode5.getGuard();
        int count = EntryRegistry2.count();
        // Only a count-by-count matrix, where the count comes from EntryRegistry2, can be full. A
        // matrix of any other size with 100 on the diagonal is never FULL.
        if (matrix.length != count) {
            return false;
        }
        int i = 0;
        while (i < count) {
            int length = matrix[i].length;
            if (guard == null) {
                return (length & 1) != 0;
            }
            // Every row must also have the full width, so ragged rows are rejected.
            if (length != count) {
                return false;
            }
            int j = 0;
            while (j < count) {
                int value = matrix[i][j];
                if (i == j) {
                    if (value != 100) {
                        return false;
                    }
                } else if (value != 0) {
                    return false;
                }
                j++;
                if (guard == null) {
                    break;
                }
            }
            i++;
            if (guard == null) {
                break;
            }
        }
        return true;
    }

    /**
     * Returns the value between two symbols.
     *
     * @param symbolEntry left endpoint symbol
     * @param symbolEntry2 right endpoint symbol
     * @return numeric percentage value in the range 0 to 100
     */
    public int combine(SymbolEntry symbolEntry, SymbolEntry symbolEntry2) {
        return combineValues(symbolEntry.getIndex(), symbolEntry2.getIndex());
    }

    /**
     * Returns the value for two matrix indices.
     *
     * @param row first matrix index
     * @param column second matrix index
     * @return percentage value in the range 0 to 100
     */
    public abstract int combineValues(int row, int column);

    /**
     * Returns a percentage matrix with the supplied value set in one cell.
     *
     * @param symbolEntry left symbol
     * @param symbolEntry2 right symbol
     * @param value percentage value for the cell
     * @return percentage object with the requested value
     */
    public Percentage blend(SymbolEntry symbolEntry, SymbolEntry symbolEntry2, int value) {
        return blendValues(symbolEntry.getIndex(), symbolEntry2.getIndex(), value);
    }

    /**
     * Returns a percentage matrix with the supplied value set in one cell.
     *
     * @param row first matrix index
     * @param column second matrix index
     * @param value percentage value for the cell
     * @return percentage object with the requested value
     */
    public abstract Percentage blendValues(int row, int column, int value);

    /**
     * Returns the union of two percentage matrices.
     *
     * @param percentage other matrix
     * @return percentage object representing the union
     */
    public abstract Percentage union(Percentage percentage);

    /**
     * Returns the intersection of two percentage matrices.
     *
     * @param percentage other matrix
     * @return percentage object representing the intersection
     */
    public abstract Percentage intersect(Percentage percentage);

    /**
     * Computes probabilistic OR for two percentage values.
     *
     * @param first first percentage value
     * @param second second percentage value
     * @return combined percentage value
     */
    final int orValue(int first, int second) {
        // Probabilistic OR with integer division: 50 and 50 give 100 - 25 = 75, and 33 and 33 give
        // 66 - 10 = 56. Inputs in 0..100 stay in 0..100.
        return first + second - ((first * second) / 100);
    }

    /**
     * Multiplies two percentage values.
     *
     * @param first first percentage value
     * @param second second percentage value
     * @return product as a percentage value
     */
    final int andValue(int first, int second) {
        // Integer division truncates the product: 50 and 50 give 25, but 5 and 5 give 0.
        return (first * second) / 100;
    }

    /**
     * Returns the reduced form of this percentage matrix.
     *
     * @return reduced percentage matrix
     */
    public abstract Percentage reduce();

    /**
     * Returns whether every value of this matrix is zero.
     *
     * @return {@code true} for the empty matrix
     */
    public abstract boolean isEmpty();

    /**
     * Returns whether this is the full matrix.
     *
     * @return {@code true} for the full matrix
     */
    public abstract boolean isFull();
}
