package app.tree;

import java.util.ArrayList;
import java.util.List;

class ReportHeader {

	private String[] padding;
	private String[] headerSuffixes;
	private final List<String> lines;
	final ReportModel owner;

	// encoded string table, unpacked at class initialization
	private static final String[] STRINGS;

	static {
		String[] strings = new String[5];
		int count = unpack ("", 2, 86, strings, 0);
		unpack ("", 9, 110, strings, count);
		STRINGS = strings;
	}

	ReportHeader (ReportModel owner) {
		this.owner = owner;
		this.lines = new ArrayList<>();
		lines.add (Messages.get (STRINGS[3]));
		if (ReportModel.getMode (owner) == ColumnMode.ALL) {
			lines.add (Messages.getText (STRINGS[4]));
		}
		else {
			lines.add (Messages.get (STRINGS[1]));
		}
		for (TreeNode4 att : owner.columns.getAttributes()) {
			lines.add (att.getShortKey());
		}
		headerSuffixes = new String[] {
		    STRINGS[2], STRINGS[0]
		};
		padding = new String[] {"", ""};
	}

	private static int unpack (String packed, int firstLength, int seed,
			String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			out[count++] = decode (packed.substring (pos, pos + length), seed);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt (pos);
			pos++;
		}
	}

	private static String decode (String text, int seed) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (seed ^ keyAt (i % 7)));
		}
		return new String (chars).intern();
	}

	private static int keyAt (int i) {
		switch (i) {
			case 0: return 21;
			case 1: return 116;
			case 2: return 62;
			case 3: return 34;
			case 4: return 62;
			case 5: return 12;
			default: return 76;
		}
	}

	/**
	 * Returns the header's number of text lines.
	 * @return the number of text lines
	 */
	int lineCount () {
		return lines.size();
	}

	/**
	 * Returns the suffix at the specified index.
	 * @param i the index
	 * @return the suffix
	 */
	String headerAt (int i) {
		try {
			return headerSuffixes[i];
		}
		catch (Exception e) {
			return headerSuffixes.length > 0
			    ? headerSuffixes[headerSuffixes.length - 1] : "";
		}
	}

	/**
	 * Returns the padding at the specified line.
	 * @param i the index
	 * @return the padding
	 */
	String paddingAt (int i) {
		try {
			return padding[i];
		}
		catch (Exception e) {
			return padding[padding.length - 1];
		}
	}

	/**
	 * Return the header line at the specified index.
	 * @param i the index
	 * @return the line
	 */
	public String lineAt (int i) {
		try {
			return lines.get (i);
		}
		catch (Exception e) {
			return lines.get (lines.size() - 1);
		}
	}

	/**
	 * Creates a new row for this tree.
	 * @param depth the tree depth
	 * @param node the node to report
	 * @param layout the target layout
	 * @return the created row 
	 */
	ReportRow2 createRow (int depth, TreeNode3 node, Layout layout) {
		return new ReportRow2 (owner, depth, node, layout);
	}
}
