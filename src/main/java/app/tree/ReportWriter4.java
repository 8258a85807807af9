package app.tree;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Writes rows of character separated values (CSV) to a {@link PrintWriter}.
 * Fields are collected in a buffer and printed as one line by {@link #close()}.
 */
public class ReportWriter4 implements ChainedWriter {

	private final PrintWriter out;
	private Locale locale;
	private char separator;
	private final StringBuilder buffer;
	private boolean inValue=false;
	private final Workspace owner;


	/**
	 * 	Creates a CSV (character separated values) writer on the given stream.
	 *	@param out a <code>PrintWriter</code> handle to current file write stream
	 *	@param owner the <code>Workspace</code> whose settings give the separator, may be <code>null</code>
	 */
	public ReportWriter4(PrintWriter out, Workspace owner) {
		this.out=out;
		this.owner=owner;
		buffer=new StringBuilder();
		try {
			String decl = Messages.text(messages[9]);
			int i = decl.indexOf('_');
			String language = decl.substring(0, i);
			String country = decl.substring(i+1);
			locale = new Locale(language, country);
		} catch (Exception e) {
			locale = LocaleStrings.getLocale();
		}
		if (owner != null) {
			separator = owner.getClipboard().getLocale();
		} else {
			separator = Messages.defaultSeparator();
		}
	}

	/**
	 * Sets the separator character used to delimit fields in the output.
	 * @param separator the character to use as a separator (e.g., ',' or ';')
	 */
	public void setSeparator(char separator) {
		this.separator = separator;
	}

	/**
	 * Writes an empty field. Reports an error if a quoted value is still open.
	 * @return self reference
	 */
	@Override
	public ChainedWriter beginArray() {
		if(inValue) {
			ErrorDialogs.showErrorFor(owner, messages[2], messages[7]);
			return this;
		}
		buffer.append(separator);
		return this;
	}

	/**
	 * Appends the value as a decimal integer number.
	 * @param i the signed integer variable to write
	 * @return self reference
	 */
	@Override
	public ChainedWriter writeInt(int i) {
		if(inValue) {
			ErrorDialogs.showErrorFor(owner, messages[2], messages[7]);
			return this;
		}
		buffer.append(i).append(separator);
		return this;
	}

	/**
	 * Appends the value as a quoted, locale formatted number; zero is written as an empty field.
	 * @param dbl the value to write
	 * @return self reference
	 */
	@Override
	public ChainedWriter writeDouble(double dbl) {
		if(inValue) {
			ErrorDialogs.showErrorFor(owner, messages[2], messages[7]);
			return this;
		}
		if(dbl == 0) {
			buffer.append("").append(separator);
			return this;
		}
		String str = String.format(this.locale, messages[4], dbl);		
		buffer.append('\"').append(str).append('\"').append(separator);
		return this;
	}

	/**
	 * Output the specified text as a field, escaped as needed.
	 * <p>
	 * <li> A <code>null</code> or empty text gives an empty field
	 * <li> Other text is quoted, with double-quotes doubled and a leading '_' before a leading minus sign
	 * <p>
	 * @param str the text to write
	 */
	@Override
	public ChainedWriter writeString(String str) {
		if(inValue) {
			ErrorDialogs.showErrorFor(owner, messages[2], messages[7]);
			return this;
		}
		if(str == null || str.length() == 0) {
			buffer.append(separator);
			return this;
		}
		buffer.append('\"');
		if(str.length() > 1 && str.charAt(0) == '-')
			buffer.append('_');
		appendEscaped(str);
		buffer.append('\"');
		buffer.append(separator);
		return this;
	}

	/**
	 * Writes a quoted field made of a fixed prefix repeated <code>repeat</code> times,
	 * followed by the escaped text.
	 * @param repeat the number of prefix occurrences to write
	 * @param str the text to append, may be <code>null</code>
	 */
	@Override
	public ChainedWriter writeIndexedString(int repeat, String str) {
		if(inValue) {
			ErrorDialogs.showErrorFor(owner, messages[2], messages[7]);
			return this;
		}
		buffer.append('\"');
		for (int i = 0; i < repeat; i++) {
			buffer.append(messages[8]);
		}
		if(str != null && str.length() > 0)
			appendEscaped(str);
		buffer.append('\"');
		buffer.append(separator);
		return this;
	}

	/**
	 * Writes a value according to its type; <code>null</code> is written as an empty string.
	 * @param value the appended value
	 * @return self reference
	 */
	@Override
	public ChainedWriter writeObject(Object value) {
		if(value == null) return writeString("");
		if(value instanceof Measure) {
			AppLog.printPair(messages[6],value.getClass());
		}
		if(value instanceof String) {
			return writeString((String) value);
		} else if(value instanceof Quantity) {
			Quantity q = (Quantity) value;
			if(owner.isFastMode()) {
				return writeString(q.toString());
			}
			return writeDouble(q.getDoubleValue());
		} else if(value instanceof Grade) {
			return writeString(((Rank)value).toString());
		}
		return writeString(value.toString());
	}

	/**
	 * Opens a quoted value, to which {@link #writeName} appends until {@link #flush()} closes it.
	 * @return self reference
	 */
	@Override
	public ChainedWriter endArray() {
		if(inValue) {
			ErrorDialogs.showErrorFor(owner, messages[2], messages[7]);
			return this;
		}
		inValue=true;
		buffer.append('\"');
		return this;
	}

	/**
	 * Appends escaped text to the quoted value opened by {@link #endArray()}.
	 * @param name the text to append
	 * @return self reference
	 */
	@Override
	public ChainedWriter writeName(String name) {
		if(!inValue) {
			ErrorDialogs.showErrorFor(owner, messages[0], messages[5]);
			return this;
		}
		appendEscaped(name);
		return this;
	}

	/**
	 * Closes the quoted value opened by {@link #endArray()} and ends the field.
	 * @return self reference
	 */
	@Override
	public ChainedWriter flush() {
		if(!inValue) {
			ErrorDialogs.showErrorFor(owner, messages[2], messages[7]);
			return this;
		}
		inValue=false;
		buffer.append('\"');
		buffer.append(separator);
		return this;
	}

	/**
	 * Prints the buffered row to the output and clears the buffer, unless a quoted value is still open.
	 */
	@Override
	public void close() {
		if(inValue) {
			ErrorDialogs.showErrorFor(owner, messages[2], messages[7]);
		} else {
			out.println(buffer.toString());
			buffer.delete(0, buffer.length());
		}
	}
	
	/**
	 * Does nothing.
	 */
	@Override
	public void reset() {
	}

	/**
	 * Appends text to the buffer, doubling every double-quote.
	 * @param str the character sequence to escape
	 */
	private void appendEscaped(String str) {
		if(str == null) return;
		if(str.length() == 0) return;
		if(str.indexOf('"') < 0) {
			buffer.append(str);
			return;
		}
		for (char c : str.toCharArray()) {
			if(c == '\"') {
				buffer.append('\"').append('\"');
			} else {
				buffer.append(c);
			}
		}
	}

	/**
	 * Joins the items with '_', sanitizing every item after the first, and appends a fixed suffix.
	 */
	public static String joinNames(String... items) {
		if (items == null || items.length == 0) return messages[3];
        StringBuilder builder = new StringBuilder(items[0]);
        for (int j = 1; j < items.length; j++) {
            builder.append('_');
            for (char c : items[j].toCharArray()) {
                builder.append(sanitizeChar(c));		
            }
        }
        return builder.toString() + messages[1];
	}

	/**
	 * Keeps letters, digits, '_', '-', '.' and space; replaces any other character by '_'.
	 */
	private static char sanitizeChar(char c) {
		if (Character.isLetterOrDigit(c)) return c;
		if (c == '_' || c == '-' || c == '.' || c == ' ') return c;
		return '_';
	}

	/**
	 * @return the <code>PrintWriter</code> this writer prints to
	 */
	public Writer getWriter() {
		return out;
	}

	/**
	 * Tests if a quoted value is open, between {@link #endArray()} and {@link #flush()}.
	 */
	public boolean isInValue() {
		return inValue;
	}

	private static final String[] messages;

	
	/**
	* String table
	*/
	private static int unpackStrings(String packed, int firstLength, int key, String[] table, int count) {
		int length = firstLength;
		int position = 0;
		while (true) {
			if (packed.isEmpty()) return count;
			table[count++] = decodeString(packed.substring(position, position + length), key);
			position += length;
			if (position >= packed.length()) {
				return count;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	private static String decodeString(String part, int key) {
		int[] mask = { 48, 31, 116, 95, 79, 47, 92 };
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			if (part.isEmpty()) return part;
			chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	static {
	String[] table = new String[10];
	int count = unpackStrings("", 9, 29, table, 0);
	unpackStrings("", 4, 48, table, count);
	messages = table;
	}

	
}
