/*
 * Converts a string to a hex string and back through fixed 100-byte static buffers. encode puts a
 * random byte and a length byte in front of the UTF-8 bytes. It then chains each byte with the
 * previous output byte and a mask byte from M and writes two hex digits per byte. decode undoes
 * the chain and reads the length byte to rebuild the text. Every call reuses the same buffers, so
 * bytes from earlier calls stay in them.
 */
package app.tree;

import java.nio.charset.StandardCharsets;
import java.util.Random;

public class HexCodec2 {
    private static final String NULL_RESULT;

    // The text returned for null input is stored masked and unmasked once here.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int key = 30;
        int i = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 118;
                    break;
                }
                case 1: {
                    mask = 121;
                    break;
                }
                case 2: {
                    mask = 64;
                    break;
                }
                case 3: {
                    mask = 5;
                    break;
                }
                case 4: {
                    mask = 62;
                    break;
                }
                case 5: {
                    mask = 51;
                    break;
                }
                default: {
                    mask = 123;
                }
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < length);
        NULL_RESULT = new String(chars).intern();
    }

    private static final char[] D = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static final Random RND = new Random();
    private static final byte[] M = new byte[100];
    private static final byte[] P = new byte[100];
    private static final byte[] T = new byte[100];
    private static final char[] C = new char[200];

    public static String encode(String in) {
        byte[] data = in.getBytes(StandardCharsets.UTF_8);
        // The output is padded to at least 8 bytes. For "ab", 2 + 2 = 4 is raised to 8, giving 16
        // hex digits, and the padding bytes are whatever P already holds. The input must encode to
        // at most 98 UTF-8 bytes, or arraycopy throws. A null input throws at getBytes.
        int len = Math.max(8, 2 + data.length);
        P[0] = (byte) RND.nextInt();
        P[1] = (byte) data.length;
        System.arraycopy(data, 0, P, 2, data.length);
        byte b = T[0] = P[0];
        // Each T[i] is T[i-1] ^ P[i] ^ M[i], while T[0] is the random byte written unmasked.
        for (int i = 1; i < len; i++) T[i] = (b = (byte) (b ^ P[i] ^ M[i]));
        for (int i = 0; i < len; i++) {
            // The & 0xF undoes sign extension, so T = -1 is written as "FF".
            C[2 * i] = D[(T[i] >> 4) & 0xF];
            C[2 * i + 1] = D[T[i] & 0xF];
        }
        return new String(C, 0, len * 2);
    }

    public static String decode(String hex) {
        if (hex == null)
            return NULL_RESULT;
        // A trailing odd character is ignored.
        int n = hex.length() / 2;
        for (int i = 0; i < n; i++) {
            char h = hex.charAt(2 * i);
            char l = hex.charAt(2 * i + 1);
            T[i] = (byte) ((hexValue(h) << 4) + hexValue(l));
        }
        byte b = T[0];
        for (int i = 1; i < n; i++) {
            // This is the inverse of the encode chain, XORing with the previous cipher byte. P[0]
            // is not rebuilt because nothing reads it.
            P[i] = (byte) ((T[i] ^ M[i] ^ b) & 0xFF);
            b = T[i];
        }
        // The length is taken from byte 1, and the text starts at byte 2.
        int len = P[1] & 0xFF;
        return new String(P, 2, len, StandardCharsets.UTF_8);
    }

    private static int hexValue(char ch) {
        // Lowercase digits are accepted. Any non-hex character counts as 0.
        char c = Character.toUpperCase(ch);
        for (int i = 0; i < D.length; i++) {
            if (D[i] == c) {
                return i;
            }
        }
        return 0;
    }

    // Fixed mask bytes from a seeded generator.
    static {
        // The fixed seed gives the same M in every run, so text encoded in one run decodes in
        // another.
        Random seeded = new Random(5320136496006604651L);
        seeded.nextBytes(M);
    }
}
