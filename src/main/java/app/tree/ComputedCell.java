/*
 * Derives a cell entirely from a RoutePath: create takes the path's hop as the address and its
 * token as the column. valueAt always computes from the path and never reads stored slots. equals,
 * hashCode, toString and getExpression all use the final expression2 field, and unlike Cell4 the
 * hash is recomputed on every call.
 */
package app.tree;

import java.util.Objects;

/**
 * A cell whose values are computed from its expression.
 */
public class ComputedCell extends Cell4 {

    private final RoutePath expression2;

    private String cachedString2;
    private static final String pattern;
    static {
        // Rebuilds the format string with the same per-char scheme as Cell4: each char is xored
        // with 113 ^ mask, the mask cycling through seven values.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 52;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (113 ^ mask));
            index++;
        } while (index < chars.length);
        pattern = new String(chars).intern();
    }

    /**
     * Private, so instances come only from create.
     */
    private ComputedCell(TreeNode6 address, Asset column, RoutePath path) {
        super(address, column);
        this.expression2 = path;
    }

    /**
     * For a path whose hop is H and whose token is T, the new cell sits at (H, T) and keeps the
     * path as its expression.
     */
    public static ComputedCell create(RoutePath exp) {
        TreeNode6 address = exp.getHop();
        Asset column = exp.getToken();

        return new ComputedCell(address, column, exp);
    }

    @Override
    public String toString() {

        // Built once; the address and column names are taken at the first call.
        if (cachedString2 == null) {
            cachedString2 = String.format(pattern, address.getName(), this.expression2, column.getName());
        }
        return cachedString2;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        try {
            // If address or column throws, the exception is logged and the partial hash computed
            // so far is returned, 0 if the first step failed.
            hash = 31 * address.hashCode() + column.hashCode();

            hash = 31 * hash + this.expression2.hashCode();
        } catch (Exception e) {
            AppLog.wrap(e);
        }
        return hash;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        if (getClass() != o.getClass()) return false;

        ComputedCell that = (ComputedCell) o;

        return Objects.equals(address, that.address) && Objects.equals(column, that.column) && Objects.equals(expression2, that.expression2);


    }


    @Override
    public Detail valueAt(SymbolEntry t) {
        // The score is scaled by 100 and truncated, so 1.5 gives Detail.of(150) and -0.019 gives
        // Detail.of(-1).
        return Detail.of((int) (expression2.computeScore(t, -1) * 100d));
    }


    @Override
    public RoutePath getExpression() {
        return this.expression2;
    }
}
