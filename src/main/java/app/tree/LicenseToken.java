/*
 * Parses a request string into fields split on a decoded delimiter, in the same positional order
 * that LicenseResult uses for its first four fields. Static accessors expose those four, so each
 * can be compared by position with a reply.
 */
package app.tree;

class LicenseToken {

    // XOR masks applied to the encoded delimiter, by character position
    private static final int[] MASK = { 103, 102, 40, 106, 6, 28, 89 };

    private static final String delimiter = decode("");
    private final String nonce;
    private final String clientId;
    private final String serverTime;
    private final String hash;
    private final int retryCount;
    private final String payload;

    LicenseToken(String data) {
        // Same regex split as the reply parser. Fewer than six parts throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = data.split(delimiter);
        this.nonce = parts[0];
        this.clientId = parts[1];
        this.serverTime = parts[2];
        this.hash = parts[3];
        // A fifth part that is not an integer throws NumberFormatException, so the whole parse
        // fails.
        this.retryCount = Integer.parseInt(parts[4]);
        this.payload = parts[5];
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            if (encoded.isEmpty()) return encoded;
            // Index 0 uses 108 ^ 103 = 11, and the mask repeats every 7 characters.
            chars[index] ^= 108 ^ MASK[index % 7];
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static String getNonce(LicenseToken token) {
        return token.nonce;
    }

    static String getClientId(LicenseToken token) {
        return token.clientId;
    }

    static String getServerTime(LicenseToken token) {
        return token.serverTime;
    }

    static String getHash(LicenseToken token) {
        return token.hash;
    }
}
