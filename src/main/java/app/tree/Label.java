/*
 * Holds two optional texts and renders whichever is set, falling back to a text decoded once when
 * the class loads.
 */
package app.tree;

/**
 * Pair of alternative texts; {@link #toString()} prefers the first one that is set.
 */
class Label {
    /** Primary label text (may be null). */
    String primary;
    /** Secondary label text (may be null). */
    String secondary;
    int index;

    /**
     * Returned by toString only when both primary and secondary are null.
     */
    private static final String defaultText;

    // XOR-decodes the fallback text.
    static {
        // Each character is XORed with 103 ^ key, where key cycles through seven values by
        // position; the length check runs before the first index because a do-while body always
        // executes once.
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            if (chars.length == 0) break;
            int key;
            switch (i % 7) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 18;
                    break;
                case 4:
                    key = 17;
                    break;
                case 5:
                    key = 60;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (103 ^ key));
            i++;
        } while (i < chars.length);
        defaultText = new String(chars).intern();
    }

    Label(String primary, String secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Checks primary before secondary, so a set primary always wins even when secondary is also
     * set.
     */
    @Override
    public String toString() {
        if (primary != null) {
            return primary;
        }
        if (secondary != null) {
            return secondary;
        }
        return defaultText;
    }
}
