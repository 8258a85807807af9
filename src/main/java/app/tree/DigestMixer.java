/*
 * Derives 32-byte values from a salt and a password by running two MessageDigest algorithms and
 * splicing their results. The algorithm names and the error-message parts come from the strings
 * table, so the static block must finish before any method runs. deriveKey narrows password chars
 * to bytes before hashing, while combineDigests hashes the raw bytes. Both then go through
 * iteratedDigest.
 */
package app.tree;

import java.security.MessageDigest;

class DigestMixer {
    private static final String[] strings;

    // Two packed blocks of masked strings, each part prefixed by its length.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 3;
        int key = 11;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            // pos++ steps past the length prefix, so the substring holds exactly partLength masked
            // characters.
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int length = chars.length;
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0: {
                        mask = 51;
                        break;
                    }
                    case 1: {
                        mask = 105;
                        break;
                    }
                    case 2: {
                        mask = 12;
                        break;
                    }
                    case 3: {
                        mask = 108;
                        break;
                    }
                    case 4: {
                        mask = 96;
                        break;
                    }
                    case 5: {
                        mask = 14;
                        break;
                    }
                    default: {
                        mask = 39;
                    }
                }
                // The mask cycles through seven values by k % 7 and is XORed with the block key;
                // for example, k = 8 uses 105, and 11 ^ 105 = 98.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                // The character after a part gives the length of the next part.
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Once the first block is used up, the loop switches to the second block with key 59
            // and a first part length of 13. lastBlock makes the loop stop after that block.
            packed = "";
            packedLength = packed.length();
            partLength = 13;
            pos = -1;
            key = 59;
            lastBlock = true;
        }
        strings = decoded;
    }

    // 32-byte result: 12 bytes of the first digest, 4 mixed bytes, then 16 bytes of the second digest.
    static byte[] deriveKey(byte[] s, char[] password) {
        // The first digest uses strings[2] and the second uses strings[1]. Both hash the same salt
        // and password bytes.
        byte[] a = hashChars(strings[2], s, password);
        byte[] b = hashChars(strings[1], s, password);
        byte[] k = new byte[32];
        for (int i = 0; i < 32; i++) {
            // For i < 12 the byte comes from a, for 12 to 15 it is a[i] ^ b[i-12], and from 16 on
            // it is b[i-12]. For example, i = 13 gives a[13] ^ b[1] and i = 31 gives b[19]. This
            // means a must hold at least 16 bytes and b at least 20.
            k[i] = (i < 12) ? a[i] : ((i < 16) ? (byte) (a[i] ^ b[i - 12]) : b[i - 12]);
        }
        return k;
    }

    static byte[] combineDigests(byte[] s, byte[] password) {
        byte[] s1 = iteratedDigest(strings[0], s, password);
        byte[] pLen = iteratedDigest(strings[3], s, password);
        byte[] d = new byte[32];
        for (int i = 0; i < 32; i++) {
            // Uses the same splice as deriveKey, with strings[0] and strings[3] as the two
            // algorithms.
            d[i] = (i < 12) ? s1[i] : ((i < 16) ? (byte) (s1[i] ^ pLen[i - 12]) : pLen[i - 12]);
        }
        return d;
    }

    private static byte[] hashChars(String algo, byte[] s, char[] password) {
        byte[] d = new byte[password.length];
        for (int i = 0; i < d.length; i++) {
            d[i] = (byte) password[i];
        }
        return iteratedDigest(algo, s, d);
    }

    private static byte[] iteratedDigest(String algo, byte[] s, byte[] data) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algo);
        } catch (Exception e) {
            // Any lookup failure becomes an unchecked exception whose message wraps the algorithm
            // name.
            throw new RuntimeException(strings[4] + algo + strings[5]);
        }
        // Ten rounds of data followed by salt feed one digest state, which equals hashing that
        // concatenation ten times over. The digest is finished only once, at the end.
        for (int i = 0; i < 10; i++) {
            md.update(data);
            md.update(s);
        }
        return md.digest();
    }
}
