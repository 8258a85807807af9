/*
 * Backs a Swing table whose rows are the provider's current item list, read afresh on every call,
 * with the check-box column kept as a set of items rather than row indices. Column 0 is the tick,
 * columns 1 to 4 are fixed, and each later column is bound to one node taken from the workspace's
 * module loader. setMode reorders the provider's list by a key chosen from the mode and fires a
 * data change. refresh drops all ticks and then reapplies the stored mode. exportTo writes a
 * header row and then one row per item to a ChainedWriter.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table of items with a check-box column, four fixed columns and one further
 * column per entry of the workspace; rows can be ticked and sorted.
 */
public class SelectableTableModel extends AbstractTableModel implements SelectableRows {
	private final CandidateFilter provider;
	/**
	 * Slots 0 to 4 stay null and slot 5 + i holds the i-th loader item, so with 3 items the array
	 * has 8 slots and columns 5 to 7 are per-node columns.
	 */
	private final TreeNode4[] columns;
	/**
	 * Ticks are held by item, so a tick follows its item when sorting moves it to another row, and
	 * equal items share one tick.
	 */
	private final Set<Item> selected;
	private final int columnCount;
	/**
	 * Stored mode is 1 to 4 for the fixed sorts, or the column index used for a per-node sort.
	 */
	private int mode;

	public SelectableTableModel(Workspace workspace, CandidateFilter provider) {
		this.selected = new HashSet<Item>();
		this.provider = provider;
		List items = workspace.getModuleLoader().getItems();
		columnCount = 5 + items.size();
		columns = new TreeNode4[columnCount];

		for (int i = 0, size = items.size(); i < size; i++) {
			columns[5 + i] = (TreeNode4) items.get(i);
		}

		// The initial sort is mode 4, which hands a null node to sortByColumn.
		setMode(-21);
	}

	void refresh() {
		selected.clear();

		// Reapplying the stored mode re-sorts the list and tells listeners that the data changed.
		setMode(mode);
	}

	public List<Item> getRows() {
		return provider.getSelected();
	}

	@Override
	public Class getColumnClass(int column) {
		// Boolean for column 0 lets the table draw a check box there.
		return column == 0 ? Boolean.class : String.class;
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return "";

		case 1:
			return Messages.decrypt(labels[2]);

		case 2:
			return Messages.decrypt(labels[0]);

		case 3:
			return Messages.decrypt(labels[3]);

		case 4:
			return Messages.decrypt(labels[1]);

		default:
			// Columns 5 and above show the name of their bound node.
			return columns[column].getName();
		}
	}

	@Override
	public int getRowCount() {
		return provider.getSelected().size();
	}

	Item getRow(int row) {
		return provider.getSelected().get(row);
	}

	@Override
	public Object getValueAt(int row, int column) {
		try {
			Item item = provider.getSelected().get(row);

			if (item == null) {
				return null;
			} else if (column == 0) {
				// Column 0 answers from the tick set, not from the item itself.
				return selected.contains(item);
			} else if (item instanceof TypedItem) {
				return formatTypedRowValue((TypedItem) item, column);
			}

			return formatRowValue(item, column);
		} catch (Exception ex) {
			DiagnosticLog.logError(ex, labels[4]);
		}

		return "";
	}

	private Object formatRowValue(Item item, int column) {
		if (column == 1) {
			return item.getKind().toString();
		} else if (column == 2) {
			return item.getCategory().getTitle();
		} else if (column == 3) {
			return textOf(item.getCode());
		}

		// Column 4 and the per-node columns land here, and for column 4 the node passed is the
		// null slot 4.
		Object obj = item.createStyle(columns[column]);
		String str = obj.toString();

		return str;
	}

	private Object formatTypedRowValue(TypedItem item, int column) {
		if (column == 1) {
			return item.getKind().toString();
		} else if (column == 2) {
			return item.getTypedValue();
		} else if (column == 3) {
			return textOf(item.getCode());
		}

		Object obj = item.createStyle(columns[column]);
		String str = obj.toString();

		return str;
	}

	private String textOf(SymbolEntry entry) {
		// A null code gives an empty cell instead of failing.
		return entry == null ? "" : entry.getFullName();
	}

	/**
	 * Sorts the rows by the given mode: 1 to 3 (or -11, -12, -15) pick a fixed
	 * column, 4 (or -21) the value for no column, any other number that column.
	 */
	void setMode(int mode) {
		switch (mode) {
		case -11:
		case 1:
			this.mode = 1;
			sortByKey();
			fireTableDataChanged();
			break;

		case -12:
		case 2:
			this.mode = 2;
			sortByValue();
			fireTableDataChanged();
			break;

		case -15:
		case 3:
			this.mode = 3;
			sortByOrder();
			fireTableDataChanged();
			break;

		case -21:
		case 4:
			this.mode = 4;
			sortByColumn(null);
			fireTableDataChanged();
			break;

		default:
			this.mode = mode;
			// Any other number is taken as a column index, so mode 6 sorts by the node in slot 6,
			// which is the second loader item.
			sortByColumn(columns[mode]);
			fireTableDataChanged();
		}
	}

	private void sortByKey() {
		List list = provider.getSelected();
		// Keys are built in list order, so key i belongs to item i when both are handed to the
		// sort.
		int[] sortOn = ArrayUtils.intBuffer(list.size());

		for (int i = 0, size = list.size(); i < size; i++) {
			Item value = (Item) list.get(i);
			sortOn[i] = value.getKind().getKey();
		}

		ArrayUtils.sortIntsAscending(list.size(), sortOn, list);
	}

	private void sortByValue() {
		List list = provider.getSelected();
		int[] sortOn = ArrayUtils.intBuffer(list.size());

		for (int i = 0, size = list.size(); i < size; i++) {
			Item item = (Item) list.get(i);

			// Items without a state write no key into their slot.
			if (item.getState() != null) {
				sortOn[i] = item.getState().getSortValue();
			}

		}

		ArrayUtils.sortIntsAscending(list.size(), sortOn, list);
	}

	private void sortByOrder() {
		List list = provider.getSelected();
		int[] sortOn = ArrayUtils.intBuffer(list.size());

		for (int i = 0, size = list.size(); i < size; i++) {
			Item item = (Item) list.get(i);
			sortOn[i] = item.getCode().getIndex();
		}

		ArrayUtils.sortIntsAscending(list.size(), sortOn, list);
	}

	private void sortByColumn(TreeNode4 column) {
		List list = provider.getSelected();
		double[] sortOn = ArrayUtils.doubleBuffer(list.size());

		for (int i = 0, size = list.size(); i < size; i++) {
			try {
				Item item = (Item) list.get(i);
				// An item whose value for the node can't be turned into a double sorts with key 0.
				sortOn[i] = item.createStyle(column).asDouble();
			} catch (Exception ex) {
				sortOn[i] = 0;
			}

		}

		ArrayUtils.sortDoublesAscending(list.size(), sortOn, list);
	}

	void exportTo(ChainedWriter writer) {
		List list = provider.getSelected();

		// The header skips the tick column and writes names for columns 1 to the last.
		for (int i = 1; i < getColumnCount(); i++) {
			writer.writeString(getColumnName(i));
		}

		// close is called once after the header and again after each item row.
		writer.close();

		for (Item item : (List<Item>) list) {
			writer.writeObject(item.getKind());
			writer.writeObject(item.getCategory());
			writer.writeString(item.getCode().getFullName());

			// The loop starts at 4, so the value for the null slot 4 is written as well as each
			// per-node value.
			for (int i = 4; i < columnCount; i++) {
				writer.writeObject(item.createStyle(columns[i]));

			}

			writer.close();
		}
	}

	public int getMode() {
		return mode;
	}

	public void toggleSelectAll() {
		List list = provider.getSelected();

		// The choice goes by count alone: with 3 rows and 2 ticked, all become ticked, and with 3
		// ticked, all are cleared.
		if (selected.size() < list.size()) {
			selected.addAll(list);
		} else {
			selected.clear();
		}
	}

	public void toggleRow(int row) {
		Item item = provider.getSelected().get(row);

		if (selected.contains(item)) {
			selected.remove(item);
		} else {
			selected.add(item);
		}
	}

	public ArrayList<Item> getRowsByState(boolean state) {
		List list = provider.getSelected();
		ArrayList<Item> result = new ArrayList<Item>();

		for (Item item : (List<Item>) list) {
			// A true state keeps ticked items (true ^ false) and a false state keeps unticked ones
			// (false ^ true).
			if (state ^ !selected.contains(item)) {
				result.add(item);
			}
		}

		return result;
	}

	public boolean isSelected(int row) {
		Item item = provider.getSelected().get(row);
		return selected.contains(item);
	}

	public void setSelected(int row, boolean state) {
		Item item = provider.getSelected().get(row);

		if (state) {
			selected.add(item);
		} else {
			selected.remove(item);
		}
	}

	public void deselect(int row) {
		Item item = provider.getSelected().get(row);
		selected.remove(item);
	}

	private static final String[] labels = new String[5];

	static {
		// The second call starts at the slot the first call returned, so the labels fill the array
		// in order.
		int next = unpack("", 6, 44, labels, 0);
		unpack("", 9, 55, labels, next);
	}

	/**
	 * Decodes the length-prefixed, masked chunks of a packed string into
	 * consecutive slots of the target array and returns the next free slot.
	 */
	private static int unpack(String packed, int length, int seed,
			String[] target, int slot) {
		int pos = 0;
		while (true) {
			if (packed.isEmpty()) return slot;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// Each char's key combines the seed with a mask that repeats every seven
				// positions.
				chars[i] ^= seed ^ mask(i);
			}
			target[slot++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return slot;
			}
			// After the first chunk, each chunk's length is the char right after the previous
			// chunk.
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 20;
		case 1:
			return 108;
		case 2:
			return 92;
		case 3:
			return 80;
		case 4:
			return 60;
		case 5:
			return 106;
		default:
			return 118;
		}
	}
}
