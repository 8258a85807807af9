/*
 * Orders Cell3 values by one or more named keys, which compareBy maps to a name, owner, alias or
 * numeric value of the cell, its node, its root or its asset. Numeric keys read either the given
 * attribute or TreeNode4.NONE and sort in descending order through the reversed helpers. Workspace
 * fast mode picks integer fields such as int parts and ranks instead of double values. When
 * ExtendedScoreEngine.getAltFlag() returns 0 only the first key is used; otherwise the keys act as
 * successive tie-breakers.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ItemComparator implements Comparator<Cell3> {
	private final Workspace workspace;
	private final TreeNode4 attribute;
	/**
	 * Keys in priority order; the list passed to the second constructor is stored as given.
	 */
	private final List<String> keys;

	public ItemComparator(Workspace workspace, TreeNode4 attribute, String key) {
		this.workspace = workspace;
		this.attribute = attribute;
		this.keys = new ArrayList<String>();
		keys.add(key);
	}

	public ItemComparator(Workspace workspace, TreeNode4 attribute, List<String> keys) {
		this.workspace = workspace;
		this.attribute = attribute;
		this.keys = keys;
	}

	@Override
	public int compare(Cell3 a, Cell3 b) {
		// The flag is read once per comparison; a nonzero value lets later keys break ties.
		int flag = ExtendedScoreEngine.getAltFlag();
		// With keys [k1, k2] and a nonzero flag, a zero from k1 falls through to k2; if every key
		// ties, or the list is empty, the result is 0.
		for (String key : keys) {
			int i = compareBy(a, b, key);
			if (flag == 0) {
				return i;
			}
			if (i != 0) {
				return i;
			}
			if (flag == 0) {
				break;
			}
		}
		return 0;
	}

	/**
	 * Key matching ignores case; a key that matches no entry compares as 0, so it never changes
	 * the order.
	 */
	private int compareBy(Cell3 a, Cell3 b, String key) {
		if ("".equalsIgnoreCase(key)) {
			return a.getNode().getName().compareTo(b.getNode().getName());
		} else if (strings[5].equalsIgnoreCase(key)) {
			return a.getNode().getParent().getName().compareTo(b.getNode().getParent().getName());
		} else if (strings[1].equalsIgnoreCase(key)) {
			return a.getNode().getOwner().getOwner().compareTo(b.getNode().getOwner().getOwner());
		} else if ("".equalsIgnoreCase(key)) {
			return a.getRootNode().getName().compareTo(b.getRootNode().getName());
		} else if ("".equalsIgnoreCase(key)) {
			return a.getSymbol().getPrimaryAlias().compareTo(b.getSymbol().getPrimaryAlias());
		} else if ("".equalsIgnoreCase(key)) {
			return compareIntParts(a, b);
		} else if (strings[2].equalsIgnoreCase(key)) {
			return compareRootIntParts(a, b);
		} else if ("".equalsIgnoreCase(key)) {
			return compareMeasures(a, b);
		} else if (strings[0].equalsIgnoreCase(key)) {
			return compareRootMeasures(a, b);
		} else if ("".equalsIgnoreCase(key)) {
			return compareRankOrQuantity(a, b);
		} else if (strings[3].equalsIgnoreCase(key)) {
			return compareRootRankOrQuantity(a, b);
		} else if ("".equalsIgnoreCase(key)) {
			return a.getAsset().getName().compareTo(b.getAsset().getName());
		} else if (strings[4].equalsIgnoreCase(key)) {
			return a.getAsset().getRoot().getName().compareTo(b.getAsset().getRoot().getName());
		} else {
			return 0;
		}
	}

	/**
	 * In fast mode only the integer parts are compared, so 2.3 and 2.9 tie; otherwise the full
	 * double values decide.
	 */
	private int compareIntParts(Cell3 a, Cell3 b) {
		if (workspace.isFastMode()) {
			return compareInts(a.getQuantity(attribute).getIntPart(), b.getQuantity(attribute).getIntPart());
		} else {
			return compareDoubles(a.getQuantity(attribute).getDoubleValue(),
					b.getQuantity(attribute).getDoubleValue());
		}
	}

	/**
	 * Same as compareIntParts but always reads the TreeNode4.NONE quantity, ignoring the
	 * comparator's attribute.
	 */
	private int compareRootIntParts(Cell3 a, Cell3 b) {
		if (workspace.isFastMode()) {
			return compareInts(a.getQuantity(TreeNode4.NONE).getIntPart(), b.getQuantity(TreeNode4.NONE).getIntPart());
		} else {
			return compareDoubles(a.getQuantity(TreeNode4.NONE).getDoubleValue(),
					b.getQuantity(TreeNode4.NONE).getDoubleValue());
		}
	}

	private int compareMeasures(Cell3 a, Cell3 b) {
		return compareInts(a.getMeasure(attribute).getValue(), b.getMeasure(attribute).getValue());
	}

	private int compareRootMeasures(Cell3 a, Cell3 b) {
		return compareInts(a.getMeasure(TreeNode4.NONE).getValue(), b.getMeasure(TreeNode4.NONE).getValue());
	}

	/**
	 * Fast mode compares ranks, while the other mode compares the secondary quantity, so the two
	 * modes can order the same cells differently.
	 */
	private int compareRankOrQuantity(Cell3 a, Cell3 b) {
		if (workspace.isFastMode()) {
			return compareInts(a.getRank(attribute).getValue(), b.getRank(attribute).getValue());
		} else {
			return compareDoubles(a.getSecondaryQuantity(attribute).getDoubleValue(),
					b.getSecondaryQuantity(attribute).getDoubleValue());
		}
	}

	private int compareRootRankOrQuantity(Cell3 a, Cell3 b) {
		if (workspace.isFastMode()) {
			return compareInts(a.getRank(TreeNode4.NONE).getValue(), b.getRank(TreeNode4.NONE).getValue());
		} else {
			return compareDoubles(a.getSecondaryQuantity(TreeNode4.NONE).getDoubleValue(),
					b.getSecondaryQuantity(TreeNode4.NONE).getDoubleValue());
		}
	}

	/**
	 * The arguments are swapped so larger values sort first: compareInts(3, 7) returns 4, which
	 * places 7 ahead of 3.
	 */
	private static int compareInts(int a, int b) {
		return b - a; // reverse
	}

	/**
	 * Swapping the arguments to Double.compare gives descending order and puts NaN ahead of every
	 * other value.
	 */
	private static int compareDoubles(double a, double b) {
		return Double.compare(b, a); // reverse
	}

	/**
	 * Key names that compareBy looks up by index; the static block below fills them once.
	 */
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first part is two chars long; after that, the char just past each part gives the
		// next part's length, and pos steps over it on the next pass.
		char chunkLength = 2;
		int pos = -1;
		int key = 24;
		boolean lastPart = false;
		while (true) {
			if (data.isEmpty()) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 51;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 23;
				}
				// Each char is XOR-ed with the block key combined with a mask that cycles through
				// seven values by position.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// After the first block the loop moves to a second block with its own key, and
			// lastPart ends the loop once that block is used up.
			data = "";
			dataLength = data.length();
			chunkLength = 2;
			pos = -1;
			key = 42;
			lastPart = true;
		}
		strings = decoded;
	}
}
