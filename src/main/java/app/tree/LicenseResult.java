/*
 * Parses a reply string into six fields, split on a delimiter that is decoded from a masked
 * constant: nonce, client id, server time, hash, a validity flag and a signature. The fields are
 * final and set only in the constructor. Other classes read them through static accessors that
 * take the instance.
 */
package app.tree;

class LicenseResult {

    // XOR masks applied to the encoded delimiter, by character position
    private static final int[] MASK = { 19, 69, 84, 50, 99, 60, 67 };

    private static final String delimiter = decode("");
    private final String nonce;
    private final String clientId;
    private final String serverTime;
    private final String hash;
    private final boolean valid;
    private final String expectedSignature;

    LicenseResult(String data) {
        // split treats the delimiter as a regular expression and drops trailing empty strings.
        // Input with fewer than six parts throws ArrayIndexOutOfBoundsException.
        String[] parts = data.split(delimiter);
        this.nonce = parts[0];
        this.clientId = parts[1];
        this.serverTime = parts[2];
        this.hash = parts[3];
        // parseBoolean gives true only for "true", in any letter case; every other text gives
        // false.
        this.valid = Boolean.parseBoolean(parts[4]);
        this.expectedSignature = parts[5];
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            if (encoded.isEmpty()) return encoded;
            // Index 0 uses 51 ^ 19 = 32, and the mask repeats every 7 characters.
            chars[index] ^= 51 ^ MASK[index % 7];
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static String getNonce(LicenseResult lr) {
        return lr.nonce;
    }

    static String getClientId(LicenseResult lr) {
        return lr.clientId;
    }

    static String getServerTime(LicenseResult lr) {
        return lr.serverTime;
    }

    static String getHash(LicenseResult lr) {
        return lr.hash;
    }

    static boolean isValid(LicenseResult lr) {
        return lr.valid;
    }

    static String getExpectedSignature(LicenseResult lr){
        return lr.expectedSignature;
    }
}
