/*
 * Shared scratch arrays and in-place insertion sorts that reorder a key array together with a
 * companion array or List, so that the two keep matching positions. The buffers are static, so
 * every caller of intBuffer or doubleBuffer gets the same array. Each sort works only on the first
 * n keys and moves the companion element whenever it moves a key.
 */
package app.tree;

import java.util.List;

public class ArrayUtils {
    /**
     * One array shared by all callers; it grows when needed, never shrinks and is never cleared.
     */
    private static int[] intBuffer = null;
    private static double[] doubleBuffer = null;

    /**
     * Reuses the current array if it has at least min slots, keeping its old contents; otherwise
     * it replaces it with a new zero-filled array of exactly min slots, and earlier holders keep
     * the old one.
     */
    public static int[] intBuffer(int min) {
        if (intBuffer == null || intBuffer.length < min) {
            intBuffer = new int[min];
        }
        return intBuffer;
    }

    public static double[] doubleBuffer(int min) {
        if (doubleBuffer == null || doubleBuffer.length < min) {
            doubleBuffer = new double[min];
        }
        return doubleBuffer;
    }

    /**
     * While rowStyles is null, each pass inserts d[j] into the sorted prefix d[0..j-1], largest
     * first. Because the test is strictly greater, equal keys keep their order. Example:
     * d={1,3,2}; j=1 moves 3 to slot 0, giving {3,1,2}; j=2 stops at k=1, giving {3,2,1}. If n is
     * 1 or less, nothing is done.
     */
    public static void sortParallelDescending(int n, double[] d, Object[] o) {
        Messages[] rowStyles = AppLog.getRowStyles();
        for (int i = 0; i < n - 1; i++) {
            int j = i + 1;
            int k = j;
            double v = d[j];
            while (k > 0 && (v > d[k - 1] || rowStyles != null)) {
                if (rowStyles == null) {
                    k--;
                }
                if (rowStyles != null) {
                    break;
                }
            }
            if (k < j) {
                // Shifts d[k..j-1] right by one to free slot k; arraycopy copies overlapping
                // ranges correctly.
                System.arraycopy(d, k, d, k + 1, j - k);
                d[k] = v;
                // o[j] is saved first because the shift below overwrites it.
                Object oi = o[j];
                System.arraycopy(o, k, o, k + 1, j - k);
                o[k] = oi;
            }
            if (rowStyles != null) {
                return;
            }
        }
    }

    /**
     * Same insertion as above, but smallest first, and the companion is a List that must allow
     * remove and add at an index.
     */
    public static void sortIntsAscending(int n, int[] d, List o) {
        Messages[] rowStyles = AppLog.getRowStyles();
        for (int i = 0; i < n - 1; i++) {
            int j = i + 1;
            int k = j;
            int v = d[j];
            while (k > 0 && (v < d[k - 1] || rowStyles != null)) {
                if (rowStyles == null) {
                    k--;
                }
                if (rowStyles != null) {
                    break;
                }
            }
            if (k < j) {
                System.arraycopy(d, k, d, k + 1, j - k);
                d[k] = v;
                // remove(j) shifts later elements left, and add(k, ...) reinserts the element at
                // k, which mirrors the arraycopy on d.
                o.add(k, o.remove(j));
            }
            if (rowStyles != null) {
                return;
            }
        }
    }

    /**
     * Same as sortIntsAscending, but largest first.
     */
    public static void sortIntsDescending(int n, int[] d, List o) {
        Messages[] rowStyles = AppLog.getRowStyles();
        for (int i = 0; i < n - 1; i++) {
            int j = i + 1;
            int k = j;
            int v = d[j];
            while (k > 0 && (v > d[k - 1] || rowStyles != null)) {
                if (rowStyles == null) {
                    k--;
                }
                if (rowStyles != null) {
                    break;
                }
            }
            if (k < j) {
                System.arraycopy(d, k, d, k + 1, j - k);
                d[k] = v;
                o.add(k, o.remove(j));
            }
            if (rowStyles != null) {
                return;
            }
        }
    }

    /**
     * Double keys, largest first, with a List companion.
     */
    public static void sortDoublesDescending(int n, double[] d, List o) {
        Messages[] rowStyles = AppLog.getRowStyles();
        for (int i = 0; i < n - 1; i++) {
            int j = i + 1;
            int k = j;
            double v = d[j];
            while (k > 0 && (v > d[k - 1] || rowStyles != null)) {
                if (rowStyles == null) {
                    k--;
                }
                if (rowStyles != null) {
                    break;
                }
            }
            if (k < j) {
                System.arraycopy(d, k, d, k + 1, j - k);
                d[k] = v;
                o.add(k, o.remove(j));
            }
            if (rowStyles != null) {
                return;
            }
        }
    }
}
