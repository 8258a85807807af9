/*
 * Turns a file, a string or an open reader into a JsonNode tree by feeding a JsonLexer into a
 * JsonParser. For files, the charset is sniffed from the stream first and, when none is detected,
 * taken from a system property whose name the static initializer builds.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Set;

public class JsonLoader {

	/**
	 * Names the system property consulted by parseFileFiltered when sniffing yields no charset.
	 */
	private static final String encodingProperty;

	// decodes the name of the system property holding the fallback encoding
	static {
		int[] key = {83, 74, 45, 77, 127, 85, 19};
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			if (chars.length == 0) break;
			chars[i] = (char) (chars[i] ^ (87 ^ key[i % 7]));
			i++;
		} while (i < chars.length);
		encodingProperty = new String(chars).intern();
	}

	public static JsonNode parseFile(File jsonFile) throws IOException {
		return parseFileFiltered(jsonFile, null);
	}

	/**
	 * The SniffingInputStream wraps the file stream and is then read by the InputStreamReader.
	 */
	public static JsonNode parseFileFiltered(File jsonFile, Set<ValidationRule> filter) throws IOException {
		InputStream is = new FileInputStream(jsonFile);
		SniffingInputStream sis = new SniffingInputStream(is);
		String encoding = sis.getCharset();
		if (encoding == null)
			encoding = System.getProperty(encodingProperty);
		Reader r = new InputStreamReader(sis, encoding);
		BufferedReader br = new BufferedReader(r);
		return parseReader(br, filter);
	}

	/**
	 * Parses with no rule set, the same as parseFile does for files.
	 */
	public static JsonNode parseString(String json) {
		Reader sr = new StringReader(json);
		BufferedReader br = new BufferedReader(sr);
		return parseReader(br, null);
	}

	/**
	 * Every public entry point ends here; the rule set goes to JsonParser unchanged.
	 */
	public static JsonNode parseReader(BufferedReader br, Set<ValidationRule> filter) {
		JsonLexer lexer = new JsonLexer(br);
		JsonParser parser = new JsonParser(lexer, filter);
		return parser.parse();
	}
}
