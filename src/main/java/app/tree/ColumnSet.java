/*
 * Builds the column headers for a report tree: three fixed leading columns, then one column per
 * attribute taken from the owner, with every column marked selected. The third header depends on
 * the owner's scope mode, matching the value that RowCells puts in that column. Index-based
 * getters fall back to the last entry when the index is out of range. newCell hands out RowCells
 * for the owner, so row cells and headers share the same column numbering.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

class ColumnSet {
	private final BitSet selected;

	final ReportTreeBuilder owner;

	private final List<String> columns;
	private String[] names;
	private String[] labels;

	private static final String[] strings;

	// Decodes the string table used for the column headers.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 3;
		int pos = -1;
		int seed = 43;
		boolean lastPart = false;
		while (true) {
			if (data.isEmpty()) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 7;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 98;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 6;
						break;
					default:
						mask = 24;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 7;
			pos = -1;
			seed = 20;
			lastPart = true;
		}
		strings = decoded;
	}

	ColumnSet(ReportTreeBuilder owner) {
		this.owner = owner;
		this.selected = new BitSet();

		this.columns = new ArrayList<String>();

		columns.add(Strings.of(strings[4]));
		columns.add(Strings.of(strings[2]));

		// RowCells makes the same scope test for column 2, showing the row's rating view in ALL
		// mode and a score otherwise, so this header has to follow that choice.
		if (ReportTreeBuilder.getScope(owner) == ColumnMode.ALL) {
			columns.add(Strings.fromKey(strings[1]));
		} else {
			columns.add(Strings.of(strings[0]));
		}

		// RowCells also reads owner.attributes.getAttributes(), so attribute k becomes header k+3
		// here and cell k+3 there.
		for (TreeNode4 attribute : owner.attributes.getAttributes()) {
			columns.add(attribute.getShortKey());
		}

		// Every column starts selected, and no method here clears a bit, so count() equals
		// columns.size() unless bits change elsewhere.
		for (int i = 0; i < columns.size(); i++) {
			selected.set(i);
		}

		names = new String[] { strings[5], strings[3] };
		labels = new String[] { "", "" };
	}

	boolean isSelected(int column) {
		return selected.get(column);
	}

	int count() {
		return selected.cardinality();
	}

	/**
	 * An out-of-range index returns the last name, e.g. getName(5) with two names returns
	 * names[1].
	 */
	String getName(int i) {
		try {
			return names[i];
		} catch (Exception e) {
			if (names == null || names.length <= 0) {
				return "";
			}
			return names[names.length - 1];
		}
	}

	String getLabel(int i) {
		try {
			return labels[i];
		} catch (Exception e) {
			if (labels == null || labels.length <= 0) {
				return "";
			}
			return labels[labels.length - 1];
		}
	}

	/**
	 * The list always holds at least the three fixed columns, so the fallback has an entry to
	 * return, e.g. getColumn(9) with two attributes returns column 4.
	 */
	public String getColumn(int i) {
		try {
			return columns.get(i);
		} catch (Exception e) {
			return columns.get(columns.size() - 1);
		}
	}

	RowCells newCell(int depth, TreeItem item, BaseEvaluator row) {
		return new RowCells(owner, depth, item, row);
	}
}
