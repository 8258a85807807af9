/*
 * Holds one key definition parsed from a single string: a list of columns, a referenced name, and
 * a list of referenced columns. The constructor splits the input, trims the pieces and keeps the
 * nonempty ones, then reconciles the two column lists. toString writes the lists back out around
 * the name and two fixed pieces of text.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class KeySpec {

	private final List<String>	columns  = new ArrayList<> ();
	private final List<String>	refColumns  = new ArrayList<> ();
	private final String		name;
	/**
	 * Filled once at class load and read only by toString.
	 */
	private static final String[] strings = unpack("", 3, 100, new String[2]);

	/**
	 * Decodes a packed string table: each chunk is preceded by its length
	 * (the first length is given), and every character is XORed with the key
	 * and a mask cycled by character position.
	 */
	private static String[] unpack(String packed, int length, int key, String[] out) {
		int[] mask = {65, 6, 12, 29, 47, 59, 90};
		int count = 0;
		int start = 0;
		while (true) {
			if (packed.isEmpty()) return out;
			char[] chars = packed.substring(start, start + length).toCharArray();
			for (int j = 0; j < chars.length; j++)
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			out[count++] = new String(chars).intern();
			start += length;
			if (start >= packed.length())
				return out;
			length = packed.charAt(start++);
		}
	}

	/**
	 * Piece r[0] gives the columns, r[1] the name and r[2] the referenced columns; fewer than
	 * three pieces throws ArrayIndexOutOfBoundsException.
	 */
	KeySpec(String k) {
		String[] r = k.split("");
		String[] c = r[0].trim().split("");

		name = r[1].trim();
		String[] d = r[2].trim().split("");
		for (String cx : c) {
			cx = cx.trim();
			if (cx.length() > 0)
				columns.add(cx);
		}
		for (String dx : d) {
			dx = dx.trim();
			if (dx.length() > 0)
				refColumns.add(dx);
		}
		// When the counts match, each referenced entry pairs with the column at the same index. A
		// single empty reference stands for all the columns. Any other mismatch is only logged,
		// and the lists stay as parsed.
		if (columns.size() == refColumns.size()) {
			for (int i = 0; i < refColumns.size(); i++) {
				if (refColumns.get(i).equals(""))
					refColumns.set(i, columns.get(i));
			}
		} else if (refColumns.size() == 1) {
			String s = refColumns.get(0);
			if (s.equals("")) {
				refColumns.clear();
				refColumns.addAll(columns);
			}
		} else AppLog.printObject(this);
	}

	String getName() {
		return name;
	}

	List<String> getColumns() {
		// Returns the live list, so changes a caller makes alter this key.
		return columns;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (String c : columns) {
			b.append(c).append(' ');
		}
		b.append(strings[0]).append(name).append(strings[1]);
		for (String d : refColumns) {
			b.append(d).append(' ');
		}
		b.append(')');
		return b.toString();
	}
}
