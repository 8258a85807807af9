/*
 * Checks a license over HTTP. verify builds a signed request string, Base64-encodes it and passes
 * it to requestFromEndpoints, which tries the endpoint URLs in order and returns the first body
 * read. The Base64 reply is decoded into a LicenseResult. Its first four fields must equal those
 * of the request, and a signature recomputed over the reply must match the one sent back. Only
 * then is the reply's validity flag returned. The endpoints are parsed once in the static
 * initializer, and the shared Random supplies per-request hash values.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

public class LicenseVerifier {

	// XOR masks applied to the encoded string table, by character position
	private static final int[] MASK = { 69, 18, 79, 124, 18, 29, 88 };

	private static final String[] strings = decodeStrings();

	private static final Random random = new Random();

	private static final List<URL> endpoints = new ArrayList<>();

	static {
		// A host that fails to parse as a URL is skipped without notice, so endpoints can end up
		// with fewer than two entries, or none.
		String[] hosts = { strings[4], strings[3] };
		for (String host : hosts) {
			try {
				URL url = new URL(host);
				endpoints.add(url);
			} catch (Exception ignored) {}
		}
		AppLog.printPair(strings[14], endpoints);
	}

	// The string table is stored XOR-encoded in two blocks of length-prefixed segments
	private static String[] decodeStrings() {
		String[] decoded = new String[29];
		// Two blocks fill one 29-slot table. The first block starts with segment length 17 and key
		// 15. The second starts with length 4 and key 54 and writes from the slot where the first
		// block stopped.
		int count = decodeBlock("", 17, 15, decoded, 0);
		decodeBlock("", 4, 54, decoded, count);
		return decoded;
	}

	/**
	 * Decodes segments into out starting at count, where each segment's length is the character
	 * after the previous segment. Returns the next free slot.
	 */
	private static int decodeBlock(String block, int firstLength, int key, String[] out, int count) {
		int pos = -1;
		int segmentLength = firstLength;
		while (true) {
			if (block.isEmpty()) return count;
			pos++;
			out[count++] = decode(block.substring(pos, pos + segmentLength), key);
			pos += segmentLength;
			if (pos >= block.length())
				return count;
			segmentLength = block.charAt(pos);
		}
	}

	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			if (segment.isEmpty()) return segment;
			// With key 15, index 0 uses 15 ^ 69 = 74.
			chars[index] ^= key ^ MASK[index % 7];
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	static boolean verify(String clientId, int retryCount, String nonce) throws Exception {
		// A level of 2 or more also logs the nonce; any positive level logs each step's outcome.
		int logLevel = ClickDispatcher.readInt(strings[6], 0);
		// A null or empty nonce is replaced from NonceSource. If that is empty too, the check ends
		// with true and no request is sent.
		nonce = (nonce == null || nonce.isEmpty()) ? NonceSource.get() : nonce;
		if (logLevel >= 2)
			LogWindow.logLine(LogLevel.INFO, strings[27] + nonce);
		if (nonce.isEmpty())
			return true;
		final String data = buildRequest(clientId, retryCount, nonce);
		AppLog.printPair(strings[9], (Object) data);
		// The token is parsed back from the exact string sent, so the comparisons below match
		// fields by position.
		LicenseToken token = new LicenseToken(data);
		final String encoded = Base64.getEncoder().encodeToString(data.getBytes());
		HashUtil.record(data);
		// Throws IOException when every endpoint tried fails, and FileNotFoundException when there
		// is none.
		String result = requestFromEndpoints(encoded);
		if (logLevel > 0)
			LogWindow.logLine(LogLevel.INFO, strings[1] + (result != null ? result.length() : 0));
		// An empty body counts as a failed check.
		if (result.isEmpty())
			return false;
		// A body that is not valid Base64 throws IllegalArgumentException. The decoded bytes use
		// the platform default charset.
		byte[] decoded = Base64.getDecoder().decode(result);
		String decodedString = new String(decoded);
		if (logLevel > 0)
			LogWindow.logLine(LogLevel.INFO, strings[18] + (decodedString != null ? decodedString.length(): 0));
		HashUtil.record(decodedString);
		AppLog.printPair(strings[11], (Object) decodedString);
		LicenseResult lr = new LicenseResult(decodedString);
		// The reply has to echo every field of the request
		if (!LicenseToken.getNonce(token).equals(LicenseResult.getNonce(lr))) {
			if (logLevel > 0)
				LogWindow.logLine(LogLevel.INFO, strings[23]);
			return false;
		}
		if (!LicenseToken.getClientId(token).equals(LicenseResult.getClientId(lr))) {
			if (logLevel > 0)
				LogWindow.logLine(LogLevel.INFO, strings[8]);
			return false;
		}
		if (!LicenseToken.getServerTime(token).equals(LicenseResult.getServerTime(lr))) {
			if (logLevel > 0)
				LogWindow.logLine(LogLevel.INFO, strings[28]);
			return false;
		}
		if (!LicenseToken.getHash(token).equals(LicenseResult.getHash(lr))) {
			if (logLevel > 0)
				LogWindow.logLine(LogLevel.INFO, strings[0]);
			return false;
		}
		// The recomputation uses the reply's own fields, with 0 and -1 as fixed numbers and the
		// reply's flag. Changing the flag therefore changes the expected signature.
		String expected = computeSignature(LicenseResult.getClientId(lr), LicenseResult.getNonce(lr),
				LicenseResult.getServerTime(lr), LicenseResult.getHash(lr),
				0, -1, LicenseResult.isValid(lr));
		String receivedSignature = LicenseResult.getExpectedSignature(lr);
		if (!expected.equals(receivedSignature)) {
			if (logLevel > 0)
				LogWindow.logLine(LogLevel.INFO, strings[26]);
			return false;
		}
		if (logLevel > 0) {
			LogWindow.logLine(LogLevel.INFO, strings[18] + LicenseResult.isValid(lr));
		}
		return LicenseResult.isValid(lr);
	}

	private static String buildRequest(String clientId, int retryCount, String nonce) {
		// The app version is formatted from the major and minor version numbers.
		String appVersion = String.format(strings[2], VersionUtil.getMajorVersion(), VersionUtil.getMinorVersion());
		String hash = newNonce();
		long zero = 0;
		// Signed with keep-alive 0, the real retry count and false. The signature is placed last
		// in the formatted request.
		String signature = computeSignature(hash, appVersion, nonce, clientId, zero, retryCount, false);
		return String.format(strings[20], appVersion, hash, nonce, clientId, retryCount + "", signature);
	}

	private static String computeSignature(String clientId, String appVersion, String nonce, String hash, long keepAliveTime,
										   int control_retries, boolean valid) {
		AppLog.printPair(strings[10], (Object) clientId);
		AppLog.printPair(strings[21], (Object) appVersion);
		AppLog.printPair(strings[17], (Object) nonce);
		AppLog.printPair(strings[12], (Object) hash);
		AppLog.printPair(strings[16], keepAliveTime);
		AppLog.printPair(strings[5], control_retries);
		AppLog.printPair(strings[13], valid);
		try {
			// The seed is derived from the second argument and fed into the digest both first and
			// last, around the other fields.
			String verificationSeed = HashUtil.hash(appVersion);
			MessageDigest digest = MessageDigest.getInstance(strings[25]);

			digest.update(verificationSeed.getBytes(StandardCharsets.UTF_8));
			digest.update(clientId.getBytes(StandardCharsets.UTF_8));
			digest.update(nonce.getBytes(StandardCharsets.UTF_8));
			digest.update(hash.getBytes(StandardCharsets.UTF_8));
			// Numbers and booleans are hashed as their text, for example -1 as "-1" and false as
			// "false".
			digest.update(String.valueOf(keepAliveTime).getBytes(StandardCharsets.UTF_8));
			digest.update(String.valueOf(control_retries).getBytes(StandardCharsets.UTF_8));
			digest.update(String.valueOf(valid).getBytes(StandardCharsets.UTF_8));
			digest.update(verificationSeed.getBytes(StandardCharsets.UTF_8));

			byte[] hashBytes = digest.digest();
			String base64Signature = Base64.getEncoder().encodeToString(hashBytes);
			// Base64 output longer than 32 characters is cut to 32. For example, a 32-byte digest
			// encodes to 44 characters and keeps the first 32, while a 16-byte digest encodes to
			// 24 and is kept whole.
			return (base64Signature.length() <= 32) ? base64Signature : base64Signature.substring(0, 32);

		} catch (NoSuchAlgorithmException e) {
			// If the algorithm is unavailable, a fixed table string is returned instead of an
			// exception being thrown.
			return strings[24];
		}
	}

	private static String requestFromEndpoints(String request) throws IOException {
		IOException ex = null;
		// Read once before the loop. When no tables are loaded, only the first endpoint is tried.
		boolean noTables = PlatformFilter.getTables() == null;
		for (URL baseUrl : endpoints) {
			long startTime = System.currentTimeMillis();
			try {
				// The encoded request is placed into the URL itself through the format string.
				String urlStr = String.format(strings[7], baseUrl, request);
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod(strings[19]);
				// A successful read returns at once, and the finally block still logs the elapsed
				// milliseconds for that endpoint.
				String result = readBody(conn);
				conn.disconnect();
				return result;
			} catch (IOException e) {
				// Only the last IOException is kept, and it is rethrown after the loop if no
				// endpoint succeeded.
				ex = e;
				AppLog.printError(e);
			} finally {
				long endTime = System.currentTimeMillis();
				AppLog.printPair(baseUrl.toString(), endTime - startTime);
			}
			// Without tables only the first endpoint is tried
			if (noTables)
				break;
		}
		if (ex != null)
			throw ex;

		// Reached only when the loop tried no endpoint at all.
		throw new FileNotFoundException(strings[15]);
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		boolean noTables = PlatformFilter.getTables() == null;
		StringBuilder builder = new StringBuilder();
		String line;
		// Lines are joined without separators. When no tables are loaded, only the first line is
		// returned.
		while ((line = reader.readLine()) != null) {
			builder.append(line);
			if (noTables)
				return builder.toString();
		}
		reader.close();
		conn.disconnect();
		return builder.toString();
	}

	private static String newNonce() {
		// The hash value is a random long formatted through a table pattern.
		return String.format(strings[22], random.nextLong());
	}
}
