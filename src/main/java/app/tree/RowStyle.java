/*
 * Holds one immutable set of four integer edge values (left, top, right, bottom) for a table row,
 * as created and read back by GridStyles. A static initializer builds the shared FORMAT pattern
 * once at class load by rewriting a character buffer in place, one position per pass. Outside code
 * constructs instances through the package constructor that takes a ConstructorMarker3, and reads
 * the values through static accessors that take the instance as an argument.
 */
package app.tree;

class RowStyle {

    /**
     * These four fields are set only in the constructor; GridStyles fills them from element
     * attributes or from parts 1 to 4 of a colon-separated entry.
     */
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    /**
     * Assigned at only one point, once index has reached limit.
     */
    private static final String FORMAT;

    // decodes the format string
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int key = 84;
        int stage;
        // Both start stages lead to rewriting from index 0, because stage 1 sees 0 below limit and
        // switches to stage 0.
        if (length <= 1) {
            stage = 0;
        } else {
            stage = 1;
        }
        while (true) {
            if (chars.length == 0) break;
            if (stage == 0) {
                int keyValue = key;
                char[] target = buffer;
                int targetIndex = index;
                while (true) {
                    char[] out = target;
                    int outIndex = targetIndex;
                    int outKey = keyValue;
                    char original = target[targetIndex];
                    int mask;
                    // Position modulo 7 selects one of seven constants, so positions 0, 7 and 14
                    // share one mask.
                    switch (index % 7) {
                        case 0:
                            mask = 75;
                            break;
                        case 1:
                            mask = 112;
                            break;
                        case 2:
                            mask = 13;
                            break;
                        case 3:
                            mask = 29;
                            break;
                        case 4:
                            mask = 71;
                            break;
                        case 5:
                            mask = 8;
                            break;
                        default:
                            mask = 92;
                            break;
                    }
                    // Each character is combined by XOR with key XOR mask; key stays fixed, so
                    // only the mask varies by position.
                    out[outIndex] = (char) (original ^ (outKey ^ mask));
                    index++;
                    // key is a non-zero constant, so the inner loop always exits after one
                    // character.
                    if (key != 0) {
                        break;
                    }
                    keyValue = key;
                    target = buffer;
                    targetIndex = key;
                }
                stage = 1;
                continue;
            }
            int limitCopy = limit;
            char[] bufferCopy = buffer;
            int keyCopy = key;
            limit = limitCopy;
            // With a four-character buffer, the rewrites cover indexes 0 to 3, and at index 4 the
            // result is interned and stored.
            if (limitCopy <= index) {
                String value = new String(buffer).intern();
                int finalLimit = limit;
                FORMAT = value;
                break;
            }
            stage = 0;
        }
    }

    private RowStyle(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        // Only left and top are passed to the pattern.
        return String.format(FORMAT, this.left, this.top);
    }

    /**
     * The marker is ignored, and GridStyles passes null for it.
     */
    RowStyle(final int left, final int top, final int right, final int bottom, final ConstructorMarker3 marker) {
        this(left, top, right, bottom);
    }

    // getters
    static int getLeft(final RowStyle rowStyle) {
        // The argument must be non-null because the field is read directly.
        return rowStyle.left;
    }

    static int getTop(final RowStyle rowStyle) {
        return rowStyle.top;
    }

    static int getRight(final RowStyle rowStyle) {
        return rowStyle.right;
    }

    static int getBottom(final RowStyle rowStyle) {
        return rowStyle.bottom;
    }
}
