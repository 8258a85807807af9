/*
 * Presents the rows a JTree currently shows as a two-column table, looking each row up through the
 * tree on every call so the table follows expanding and collapsing. Column 0 shows the row's node
 * and column 1 the value assigned to it, picked by the type of the row's user object: a String, a
 * Workspace or a TreeNode5. Writing column 1 builds a SourceIndex from a File and hands it to a
 * Workspace as its profile or to a TreeNode5 as its scope.
 */
package app.tree;

import java.io.File;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Table model over the visible rows of a tree: the first column shows the
 * row's node, the second the value assigned to it.
 */
class TreeTableModel4 extends AbstractTableModel {
	private final Workspace owner;
	private final JTree tree;
	private static final String[] columnKeys = new String[2];

	static {
		unpack("", 11, 39, columnKeys, 0);
	}

	/**
	 * Title 0 goes through Messages.decrypt while title 1 is used as stored, and both are fixed
	 * once the static block has filled columnKeys.
	 */
	private String[] columnTitles = new String[] {
			Messages.decrypt(columnKeys[0]),
			columnKeys[1]
	};

	TreeTableModel4(Workspace owner, JTree tree) {
		this.owner = owner;
		this.tree = tree;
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
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 13;
		case 1:
			return 5;
		case 2:
			return 19;
		case 3:
			return 85;
		case 4:
			return 35;
		case 5:
			return 88;
		default:
			return 120;
		}
	}

	private Object rowObject(int row) {
		// getPathForRow gives null for a row the tree does not show, and that becomes a null user
		// object.
		TreePath pathForRow = tree.getPathForRow(row);
		return pathForRow == null ? null
				: ((DefaultMutableTreeNode) pathForRow.getLastPathComponent())
						.getUserObject();
	}

	TreeNode5 nodeAt(int row) {
		Object o = rowObject(row);
		// Rows whose object is not a TreeNode5 give null.
		return o instanceof TreeNode5 ? (TreeNode5) o : null;
	}

	@Override
	public int getColumnCount() {
		return columnTitles.length;
	}

	@Override
	public Class getColumnClass(int column) {
		return column == 0 ? JTree.class : String.class;
	}

	@Override
	public String getColumnName(int column) {
		return columnTitles[column];
	}

	@Override
	public int getRowCount() {
		return tree.getRowCount();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Any failure falls through to the empty cell below, and so does any user object of
		// another type.
		try {
			Object o = rowObject(row);
			// A String user object stands for the top row, which shows the application title and
			// the current workspace.
			if (o instanceof String) {
				return column == 0 ? AppRegistry.getTitle()
						: AppRegistry.getWorkspace().toString();
			} else if (o instanceof Workspace) {
				Workspace workspace = (Workspace) o;
				return column == 0 ? workspace.toString()
						: workspace.getProfileField().toString();
			} else if (o instanceof TreeNode5) {
				TreeNode5 node = nodeAt(row);
				return column == 0 ? node.toString() : node.getScope()
						.toString();
			}
		} catch (Exception ex) {
		}
		return "";
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Only column 1 accepts a value, and writes to other columns are ignored.
		if (column != 1) {
			return;
		}

		SourceIndex index;

		try {
			// A value that is not a File, or one SourceIndex can't build from, leaves the index
			// null, and that null is still passed on below.
			index = new SourceIndex((File) value);
		} catch (Exception ex) {
			index = null;
		}

		Object target = rowObject(row);

		// Rows holding any other object, such as the String top row, take no write.
		if (target instanceof Workspace) {
			((Workspace) target).setProfile(index);
		} else if (target instanceof TreeNode5) {
			((TreeNode5) target).setScope(index);
		}
	}
}
