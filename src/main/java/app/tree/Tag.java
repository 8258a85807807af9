/*
 * Turns one text line into a Tag with its indentation, a name in angle brackets, brace-delimited
 * attributes and trailing free text. parse scans the line once through three states: leading
 * whitespace up to "<", the name up to ">", then attribute blocks until other text starts.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

class Tag {
	int indent;
	String name;
	Map<String, String> attributes;
	String content;
	private static final String[] literals;
	
	// decodes the string table
	static {
		String[] vals = new String[3];
		int val = 0;
		String spi = "";
		int spui = spi.length();
		int sz = 12;
		int off = -1;
		do {
			if (spi.isEmpty()) break;
			off += 1;
			char[] str = spi.substring(off, off + (int) sz).toCharArray();
			int nextLen = str.length;
			int i = 0;
			int ch;
			for (int l = 0; l < nextLen; l++) {
				switch (i%7) {
				case 0 : ch = 62; break;
				case 1 : ch = 125; break;
				case 2 : ch = 28; break;
				case 3 : ch = 98; break;
				case 4 : ch = 22; break;
				case 5 : ch = 51; break;
				default : ch = 65;
				}
				str[l] ^= ch ^ 51;
				i++;
			}
			vals[val++] = new String(str).intern();
			off += sz;
			if (off < spui)
				sz = spi.charAt(off);
		} while (off < spui);
		literals = vals;
	}

	/**
	 * Example: "  <div> {id='x'} hi" gives indent 2, name "div", attribute id=x and content "hi".
	 * A line with neither a name nor content gives null.
	 */
	static Tag parse(String line) {
		try {
			int parseState = 0;
			int indent = 0;
			int tagStart = 0;
			String name = null;
			Map<String, String> attributes = new HashMap<>();
			String content = null;
			for (int i = 0; i < line.length(); i++) {
				char ch = line.charAt(i);
				// The "//" cut-off applies only while Node.getStrings() returns null.
				if (Node.getStrings() == null) {
					// "//" ends the line
					if (ch == '/') {
						if (i + 1 < line.length() && line.charAt(i + 1) == '/')
							break;
					}
				}
				switch (parseState) {
				case 0 :
					if (ch == ' ') {
						indent++;
					} else if (ch == '\t') {
						// A tab always adds 8, whatever column it falls in.
						indent += 8;
					} else if (ch == '<') {
						tagStart = i + 1;
						parseState = 1;
					} else {
						content = line.substring(i);
						i = line.length();
					}
					break;
				case 1 :
					if (ch == '>') {
						// An unclosed "<" leaves name null, so such a line yields a tag only if
						// content was set.
						name = line.substring(tagStart, i);
						parseState = 2;
					}
					break;
				case 2 :
					if (Character.isWhitespace(ch))
						break;
					else if (ch == '{') {
						try {
							// Without a closing "}" the attribute runs to the end of the line.
							// Setting i to the brace lets the loop's increment resume just after
							// it.
							int end = line.indexOf('}', i);
							if (end < 0)
								end = line.length();
							String att = line.substring(i + 1, end);
							if (att.length() == 0)
								att = literals[2];
							i = end;
							int l = att.indexOf('=');
							// A bare key is stored with literals[1] as its value, and a repeated
							// key keeps its last value.
							if (l < 0)
								attributes.put(att, literals[1]);
							else {
								String k = att.substring(0, l).trim();
								String v = att.substring(l + 1).trim();
								if (v.length() > 0) {
									char c1 = v.charAt(0);
									char c2 = v.charAt(v.length() -1);
									// Quotes are removed only when the same quote character both
									// opens and closes the value.
									if (c1 == '\'' && c2 == '\'')
										v = v.substring(1, v.length() - 1);
									if (c1 == '\"' && c2 == '\"')
										v = v.substring(1, v.length() - 1);
								}
								attributes.put(k, v);
							}
						} catch (Exception ex) {
							// a malformed attribute turns the rest of the line into content
							content = line.substring(i);
							i = line.length();
						}
					} else {
						content = line.substring(i);
						i = line.length();
					}
				}
			}
			if (name == null && content == null)
				return null;
			Tag tag = new Tag();
			tag.indent = indent;
			tag.name = name;
			tag.attributes = attributes;
			tag.content = content;
			return tag;
		} catch (Exception ex) {
			// Any other failure is logged together with its line and reported as null.
			LogWindow.logLine(LogLevel.ERROR, line);
			LogWindow.logValue(LogLevel.ERROR, ex);
			return null;
		}
	}
	
	@Override
	public String toString() {
		return String.format(literals[0], indent, name, content);
	}
}
