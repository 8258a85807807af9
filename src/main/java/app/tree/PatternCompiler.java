package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Pattern;

public class PatternCompiler {
	private static final String[] regexParts;
	/** Characters that are escaped with a backslash in the generated regex. */
	private static String specialChars;

	static {
		String[] parts = new String[10];
		int count = decodeParts("", 2, 67, parts, 0);
		decodeParts("", 2, 4, parts, count);
		regexParts = parts;
		specialChars = regexParts[7];
	}

	/**
	 * Decodes the length-prefixed chunks of the given data into <code>out</code>,
	 * starting at <code>index</code>. Returns the index after the last decoded part.
	 */
	private static int decodeParts(String data, int firstLength, int key, String[] out, int index) {
		final int[] mask = { 54, 39, 83, 127, 105, 52, 27 };
		int pos = -1;
		int chunkLength = firstLength;
		while(true) {
			if (data.isEmpty()) return index;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			} while(++j < chars.length);
			out[index++] = new String(chars).intern();
			pos += chunkLength;
			if(pos >= data.length())
				return index;
			chunkLength = data.charAt(pos);
		}
	}

	/**
	 * Reads the patterns from the given settings.
	 * Returns <code>null</code> if no pattern was defined.
	 */
	public static List<Pattern> loadPatterns(Settings sup) {
		String code = sup.getString(regexParts[9], null);
		// fall back to the second key
		if(code == null)
			code = sup.getString(regexParts[1], null);
		
		if(code == null || code.length() == 0)
			return null;
		return splitPatterns(code);
	}
	
	/* package */ static List<Pattern> splitPatterns(String encoded) {
		List<Pattern> sep = new ArrayList<Pattern>();
		for(String p : StringSplitter.split(encoded, ',')) {
			if(p == null)
				continue;
			p = p.trim();
			if(p.length() == 0)
				continue;
			sep.add(compileGlob(p));
		}
		return sep;
	}
	
	/**
	 * Compiles the given glob to a Java regex pattern.
	 */
	public static Pattern compileGlob(String glob) {
		return Pattern.compile(globToRegex(glob));
	}
	
	private static String globToRegex(String glob) {
		String regex;
		if(glob == null || glob.length() == 0)
			return regexParts[0];
		if(glob.equals(""))
			return regexParts[6];
		if(glob.equals(""))
			return regexParts[4];
		if(glob.equals(""))
			return regexParts[2];
		else {
			// the '*' positions that get the alternative translation are remembered in a bit set
			BitSet matchWildcard = new BitSet();
			final int length = glob.length();
			char c;
			if(length == 1) {
				if(glob.equals("")) {
					matchWildcard.set(0);
				}
				if(glob.equals("")) {
					matchWildcard.set(0);
				}
			}
			else {
				// first and last character of glob
				matchWildcard.set(0, glob.charAt(0) == '*' && glob.charAt(1) == '.');
				matchWildcard.set(length - 1, glob.charAt(length - 2) == '.' && glob.charAt(length - 1) == '*');
				// internal characters
				for(int i = 1; i < length - 1; i++) {
					if(glob.charAt(i) == '*') {
						// only a '*' between two dots is marked
						matchWildcard.set(i,
								glob.charAt(i - 1) == '.' &&
								glob.charAt(i + 1) == '.');
					}
				}
			}
			// real regex building
			StringBuilder regexB = new StringBuilder("");

			for(int i = 0; i < length;) {
				c = glob.charAt(i++);
				if(c == '\\') {
					regexB.append(c);
					if(i >= length)
						continue;
					regexB.append(glob.charAt(i++));
					continue;
				}
				if(c == '*') {
					if(matchWildcard.get(i - 1)) {
						regexB.append(regexParts[3]);
						continue;
					}
					else
						regexB.append(regexParts[5]);
					continue;
				}
				if(c == '?') {
					regexB.append('.');
					continue;
				}
				if(c == '+') {
					regexB.append(regexParts[8]);
					continue;
				}
				if(specialChars.indexOf(c) >= 0)
					regexB.append('\\').append(c);
				else
					regexB.append(c);
			}
			regex = regexB.toString() + "";
		}

		return regex;
	}

	
}
