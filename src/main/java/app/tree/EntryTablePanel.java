/*
 * Builds a panel around a JTable backed by a ListTableModel made from the workspace, the
 * annotation map and the handler. The constructor derives read-only mode from the workspace,
 * installs the key action only when editing is allowed, sets renderers per column class, and
 * removes a model column unless the extended edition is active. Static accessors give the mouse
 * and key listeners access to the model, table and flags.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Panel holding a table of the given entries.
 */
class EntryTablePanel extends JPanel {

	/**
	 * Layout constraint for the scroll pane, unmasked once when the class loads.
	 */
	private static final String SCROLL_PANE_POSITION = decodeString("", 87);

	private final Workspace model;
	private final TreeNode3 handler;
	private final JTable table;
	private final ListTableModel tableModel;
	private final boolean readOnly;

	EntryTablePanel(final Workspace model, final Map<TreeNode5, Layout> primaryAnnotationMap, final TreeNode3 handler) {
		super(new BorderLayout());

		this.model = model;
		this.handler = handler;
		// A workspace that is not unrestricted makes the whole table read-only.
		readOnly = ! Workspace.isUnrestricted(model);

		tableModel = new ListTableModel(model, primaryAnnotationMap, handler);

		table = new JTable(tableModel);

		// The row height follows the theme's title size.
		int height = UiTheme.getTitleSize();
		table.setRowHeight(height);
		table.setGridColor(Color.LIGHT_GRAY);
		table.setCellSelectionEnabled(true);
		// Users can select only one contiguous block of cells.
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// The listener receives this panel and reads the table and model through the static
		// accessors.
		table.addMouseListener(new TableMouseListener(this, null));
		table.getTableHeader().setReorderingAllowed(false);

		if (!readOnly) {
			KeyUtil.install(table, new TableKeyAction(this));
		}

		table.setDefaultRenderer(String.class, new PlainCellRenderer(0));
		table.setDefaultRenderer(ItemSet.class, new PlainCellRenderer(0));
		table.setDefaultRenderer(Decision.class, new PlainCellRenderer(0));
		table.setDefaultRenderer(CreditRating.class, new CellRenderer(true));

		// The column to drop is taken from the model's column field.
		if (!EditionConfig.isExtended()) {
			TableColumnRemover.removeColumn(table, tableModel.column);
		}

		add(new JScrollPane(table), SCROLL_PANE_POSITION);
	}

	/** Decodes a string whose characters are masked with the seed and a rotating key. */
	private static String decodeString(String encoded, int seed) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (seed ^ stringKey(i)));
		}
		return new String(chars).intern();
	}

	private static int stringKey(int position) {
		switch (position % 7) {
			case 0:
				return 67;
			case 1:
				return 32;
			case 2:
				return 7;
			case 3:
				return 33;
			case 4:
				return 43;
			case 5:
				return 60;
			default:
				return 96;
		}
	}

	static Workspace getModel(EntryTablePanel panel) {
		return panel.model;
	}

	static JTable getTable(EntryTablePanel panel) {
		return panel.table;
	}

	static ListTableModel getTableModel(EntryTablePanel panel) {
		return panel.tableModel;
	}

	static boolean isReadOnly(EntryTablePanel panel) {
		return panel.readOnly;
	}

	static TreeNode3 getHandler(EntryTablePanel panel) {
		return panel.handler;
	}
}
