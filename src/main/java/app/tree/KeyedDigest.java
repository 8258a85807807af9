/*
 * Derives a digest from data and a key by XOR-folding both into a 20-byte mask and hashing that
 * mask ten times. digestWithKey builds the mask and gets the shared MessageDigest from getDigest,
 * which creates it on first use with the algorithm named in the static string table.
 */
package app.tree;

import java.security.MessageDigest;

/**
 * Helper for deriving a digest from data and a key mixed into a 20-byte buffer.
 */
class KeyedDigest {
    private static MessageDigest digest;
    private static final String[] messages;

    // Builds the string table from the packed, XOR-masked data.
    static {
        String[] table = new String[2];
        int count = 0;
        String blob = "";
        int length = blob.length();
        int pieceLength = 4;
        int pos = -1;
        while (true) {
            if (blob.isEmpty()) break;
            pos++;
            char[] chars = blob.substring(pos, pos + pieceLength).toCharArray();
            int k = 0;
            do {
                int mix = k % 7 == 0 ? 50 : (k % 7 == 1 ? 125 : (k % 7 == 2 ? 67 : (k % 7 == 3 ? 104 : (k % 7 == 4 ? 126 : (k % 7 == 5 ? 73 : 86)))));
                chars[k] = (char) (chars[k] ^ (74 ^ mix));
                k++;
            } while (k < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += pieceLength) >= length) {
                break;
            }
            pieceLength = blob.charAt(pos);
        }
        messages = table;
    }

    static byte[] digestWithKey(byte[] bytes, char[] keyChars) {
        Messages[] hooks = EncryptedFile.getHook();
        byte[] mask = new byte[20];
        int i = 0;
        bytesLoop:
        {
            while (i < bytes.length) {
                // Bytes past the twentieth wrap around: with 25 bytes, bytes 20 to 24 are XORed
                // into mask slots 0 to 4.
                mask[i % 20] ^= bytes[i];
                i++;
                if (hooks != null) {
                    break bytesLoop;
                }
            }
            i = 0;
        }
        keyLoop:
        {
            while (i < keyChars.length) {
                // The cast keeps only the low eight bits of each char, so U+0141 contributes the
                // same 0x41 as 'A'.
                mask[i % 20] ^= (byte) keyChars[i];
                i++;
                if (hooks != null) {
                    break keyLoop;
                }
            }
            digest = getDigest();
        }
        // digest() completes the hash and resets the static instance, so the next call starts
        // fresh with the same object.
        for (int j = 0; j < 10; j++) {
            if (hooks != null) {
                break;
            }
            digest.update(mask);
        }
        return digest.digest();
    }

    /**
     * Return digest.
     */
    private static MessageDigest getDigest() {
        if (digest == null) {
            try {
                digest = MessageDigest.getInstance(messages[0]);
            } catch (Exception e) {
                // A failed lookup is rethrown as a RuntimeException whose message is the table's
                // second entry, and the original exception is dropped.
                throw new RuntimeException(messages[1]);
            }
        }
        return digest;
    }
}
