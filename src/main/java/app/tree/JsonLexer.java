/*
 * Splits character input from a BufferedReader into JSON tokens, one per nextToken call, reading
 * through nextChar so that a character read too far can be handed back. Punctuation maps directly
 * to tokens, while strings, keyword literals and numbers each get their own reader that consumes
 * the rest of the token. Keyword spellings and error messages come from a table built once by the
 * static initializer.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Stack;

public class JsonLexer {

	private final BufferedReader reader;
	/**
	 * Holds characters read ahead of the current token, which nextChar returns before reading from
	 * the reader again; only readNumber pushes onto it.
	 */
	private final Stack<Character> pushback = new Stack<>();
	/**
	 * Holds the keyword spellings and error messages indexed by nextToken, readLiteral, readEscape
	 * and readNumber.
	 */
	private static final String[] strings;

	// builds the literal and message table from two encoded blobs of length-prefixed parts
	static {
		String[] table = new String[8];
		int count = 0;
		String blob = "";
		int partLength = 3;
		int index = -1;
		while (true) {
			if (blob.isEmpty()) break;
			index++;
			table[count++] = decode(blob.substring(index, index + partLength), 45);
			index += partLength;
			if (index >= blob.length())
				break;
			partLength = blob.charAt(index);
		}
		blob = "";
		partLength = 4;
		index = -1;
		while (true) {
			if (blob.isEmpty()) break;
			index++;
			table[count++] = decode(blob.substring(index, index + partLength), 67);
			index += partLength;
			if (index >= blob.length())
				break;
			partLength = blob.charAt(index);
		}
		strings = table;
	}

	/**
	 * XORs each character with the seed combined with a seven-entry key that repeats by position,
	 * then interns the result; an empty part is returned unchanged.
	 */
	private static String decode(String part, int seed) {
		int[] key = {44, 37, 108, 59, 45, 45, 127};
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			if (part.isEmpty()) return part;
			chars[i] = (char) (chars[i] ^ (seed ^ key[i % 7]));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	JsonLexer(BufferedReader reader) {
		this.reader = reader;
	}

	/**
	 * Returns null at end of input; whitespace is skipped by recursing, so one call can consume
	 * any number of blank characters before the token.
	 */
	public JsonToken nextToken() throws IOException {
		int i = nextChar();
		if (i < 0)
			return null;
		char c = (char) i;

		if (Character.isWhitespace(c))
			return nextToken();
		if (c == ',')
			return new JsonToken(2);
		if (c == ':')
			return new JsonToken(3);
		if (c == '{')
			return new JsonToken(4);
		if (c == '}')
			return new JsonToken(5);
		if (c == '[')
			return new JsonToken(6);
		if (c == ']')
			return new JsonToken(7);

		if (c == '\"')
			return JsonToken.ofString(readString());
		if (c == 'f')
			return readLiteral(strings[2]);
		if (c == 'n')
			return readLiteral(strings[1]);
		if (c == 't')
			return readLiteral(strings[5]);

		if (c >= '0' && c <= '9')
			return readNumber(c);
		if (c == '-')
			return readNumber(c);

		return JsonToken.ofString("");
	}

	/**
	 * Pushed-back characters take priority, so a character returned by readNumber is the next one
	 * nextToken sees.
	 */
	private int nextChar() throws IOException {
		if (pushback.size() > 0)
			return pushback.pop();
		return reader.read();
	}

	/**
	 * The first character was already consumed by nextToken, so matching starts at index 1; on a
	 * mismatch the prefix matched so far comes back as a string token.
	 */
	private JsonToken readLiteral(String literal) throws IOException {
		for (int i = 1; i < literal.length(); i++) {
			char c = (char) nextChar();
			if (c != literal.charAt(i))
				return JsonToken.ofString(literal.substring(0, i));
		}

		if (literal.equalsIgnoreCase(strings[6]))
			return JsonToken.ofNull();
		if (literal.equalsIgnoreCase(strings[7]))
			return JsonToken.ofBoolean(true);
		if (literal.equalsIgnoreCase(strings[3]))
			return JsonToken.ofBoolean(false);

		return JsonToken.ofString(literal);
	}

	/**
	 * Reads up to the closing quote, decoding escapes; reaching end of input ends the string
	 * without an error.
	 */
	private String readString() throws IOException {
		String s = "";
		for (; ; ) {
			int i = nextChar();
			if (i < 0)
				break;
			char c = (char) i;
			if (c == '\"')
				break;
			if (c == '\\')
				s += readEscape();
			else
				s += c;
		}
		return s;
	}

	private char readEscape() throws IOException {
		int i = nextChar();
		if (i < 0)
			throw new IOException(strings[0]);

		char c = (char) i;
		if (c == '\"')
			return c;
		if (c == '\\')
			return c;
		if (c == '/')
			return c;
		if (c == 'b')
			return ' ';
		if (c == 'n')
			return '\n';
		if (c == 'r')
			return '\r';
		if (c == 't')
			return '\t';
		if (c == 'u') {
			String s = "";
			for (int j = 0; j < 4; j++)
				s += (char) nextChar();
			return (char) Integer.parseInt(s, 16);
		}
		return c;
	}

	/**
	 * Collects an integer part and an optional fraction after '.', then pushes the first non-digit
	 * back, so "12," yields 12 and then a comma token. End of input inside a number throws.
	 */
	private JsonToken readNumber(char c) throws IOException {
		String s = String.valueOf(c);

		char sep;
		for (; ; ) {
			int i = nextChar();
			if (i < 0)
				throw new IOException(strings[4]);
			sep = (char) i;
			if (sep < '0' || sep > '9')
				break;
			s += sep;
		}

		if (sep == '.') {
			s += sep;
			for (; ; ) {
				int i = nextChar();
				if (i < 0)
					throw new IOException(strings[0]);
				sep = (char) i;
				if (sep < '0' || sep > '9')
					break;
				s += sep;
			}
		}

		pushback.push(sep);

		// Parsing tries int first, then double, then falls back to a string: "3000000000"
		// overflows int and becomes a double, while a lone "-" fails both and becomes a string
		// token.
		try {
			return JsonToken.ofInt(Integer.parseInt(s));
		}
		catch (NumberFormatException ex) {
		}

		try {
			return JsonToken.ofDouble(Double.parseDouble(s));
		}
		catch (NumberFormatException ex) {
		}

		return JsonToken.ofString(s);
	}
}
