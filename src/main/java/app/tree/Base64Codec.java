/*
 * Converts between byte arrays and standard Base64 text with the JDK encoder and decoder.
 * Separately, a static initializer XOR-unmasks packed char data into an alphabet array.
 */
package app.tree;

import java.util.Base64;

/**
 * Base64 utility methods backed by the JDK encoder and decoder.
 */
public class Base64Codec {
    private static final char[] alphabet;

    public static String encodeBase64(byte[] bytes) {
        Base64.Encoder encoder = Base64.getEncoder();

        return encoder.encodeToString(bytes);
    }

    /**
     * Base64.getDecoder() uses the basic scheme, so input containing line breaks or URL-safe
     * characters raises IllegalArgumentException.
     */
    public static byte[] decodeBase64(String text) {
        Base64.Decoder decoder = Base64.getDecoder();

        return decoder.decode(text);
    }

    // Unmasks the packed, XOR-masked character data.
    static {
        char[] chars = "".toCharArray();
        int k = 0;
        do {
            if (chars.length == 0) break;
            int mix = k % 7 == 0 ? 64 : (k % 7 == 1 ? 77 : (k % 7 == 2 ? 57 : (k % 7 == 3 ? 2 : (k % 7 == 4 ? 82 : (k % 7 == 5 ? 1 : 47)))));
            chars[k] = (char) (chars[k] ^ (31 ^ mix));
            k++;
        } while (k < chars.length);
        String decoded = new String(chars).intern();
        alphabet = decoded.toCharArray();
    }
}
