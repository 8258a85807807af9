/*
 * Declares the contract of an abstract key-value store and gives subclasses one shared helper that
 * creates MessageDigest instances. Subclasses supply tagged reads and writes of strings, booleans
 * and ints, plus commit, clear, size and readiness checks. The digest's algorithm name and its
 * error message come from a small string table, which is decoded once when the class loads.
 */
package app.tree;

import java.security.MessageDigest;
import java.util.Collection;

public abstract class KeyValueStore {

    public abstract void remove(String tag);

    abstract boolean delete(String tag);

    abstract boolean clear();

    abstract void putString(String tag, String value);

    abstract boolean putBoolean(String tag, boolean value);

    public abstract boolean commit();

    abstract String getString(String tag);

    abstract int getInt(String value, int def);

    public abstract Collection<String> getStringSet(String key);

    abstract boolean containsKey(String tag);

    public abstract int size();

    abstract boolean isLoaded();

    public abstract boolean isReady();

    abstract String getPath();

    abstract String getDeviceId();

    // XOR masks applied to the encoded strings, by character position
    private static final int[] MASK = { 84, 39, 9, 53, 54, 50, 16 };

    // Strings, stored XOR-encoded as length-prefixed segments
    static private final String[] digestStrings = decodeStrings();

    /**
     * Reads the block as a run of segments. The first segment is 4 characters long and starts at
     * offset 0. After each segment, the next character gives the length of the segment that
     * follows. For example, pos goes from -1 to 0, characters 0 to 3 are decoded, and pos becomes
     * 4; if the block is longer, charAt(4) is the next length and that segment starts at 5.
     */
    private static String[] decodeStrings() {
        String[] decoded = new String[2];
        String block = "";
        int count = 0;
        int pos = -1;
        int segmentLength = 4;
        while (true) {
            if (block.isEmpty()) return decoded;
            pos++;
            decoded[count++] = decode(block.substring(pos, pos + segmentLength));
            pos += segmentLength;
            if (pos >= block.length())
                return decoded;
            segmentLength = block.charAt(pos);
        }
    }

    private static String decode(String segment) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            if (segment.isEmpty()) return segment;
            // The mask repeats every 7 characters and is combined with 26, so index 0 uses 26 ^ 84
            // = 78. Applying the same XOR again gives back the input.
            chars[index] ^= 26 ^ MASK[index % 7];
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Any failure to get the algorithm becomes an unchecked RuntimeException carrying the second
     * table entry, so callers need no checked-exception handling.
     */
    static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance(digestStrings[0]);
        } catch (Exception e) {
            throw new RuntimeException(digestStrings[1]);
        }
    }
}
