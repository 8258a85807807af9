/*
 * Builds a tree-table view: a tree of entity groups, each holding its own copy of the category's
 * item trees, is shown through a ResultTreeTableModel in a RowHeightTable. The constructor builds
 * the tree and model, then sets renderers by value class and per column, widths, header tooltips
 * and removable columns, and finally the InputPanel action handler. Public methods pass work to
 * the model, to TableClipboard or to that handler. Before paste or commit, a group is pushed on
 * the undo history when there is one. Static accessors expose the fields to helper classes.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ResultViewPanel extends JPanel {
	private final RowSelectTree2 tree;
	private final TableColumnModel columnModel;
	private final ResultTreeTableModel tableModel;
	private final RowHeightTable table;
	private final Workspace session;
	/**
	 * May be null; saveSelection and commitEdits check before pushing an undo group.
	 */
	private final UndoHistory listener;
	private final boolean editable;
	/**
	 * Connections version captured at construction.
	 */
	private long version;
	/**
	 * Set true by commitEdits and writable through setStopped.
	 */
	private boolean stopped = false;
	private InputPanel actionHandler;

	public ResultViewPanel(Workspace session, final MainFrame3 owner,
			UndoHistory listener, final Category2 category, Window ownerWindow) {
		super(new BorderLayout());
		this.session = session;
		this.listener = listener;
		this.editable = (!Workspace.isUnrestricted(session));
		// Must run after session is assigned, because buildRootNode reads this.session, and before
		// the tree is created, because the tree is constructed from this root.
		DefaultMutableTreeNode root = buildRootNode(category,
				AppRegistry.getSetFor(category).getTrees());

		this.tree = new RowSelectTree2(session, root);
		this.version = session.getConnections().getVersion();
		int rowHeight = UiTheme.getTitleSize();
		this.tree.setRowHeight(rowHeight);

		this.tableModel = new ResultTreeTableModel(category, this.tree, session,
				new NodeSelectionState(), listener);
		this.table = new RowHeightTable(this.tableModel);
		this.table.applyRowHeight(rowHeight);
		this.table.setGridColor(Color.LIGHT_GRAY);

		this.columnModel = this.table.getColumnModel();

		this.table.setCellSelectionEnabled(true);
		this.table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		this.table.addMouseListener(new ResultTableMouseListener(this, null));
		JTableHeader header = this.table.getTableHeader();
		header.addMouseListener(new ResultHeaderMouseListener(this, null));
		// Needs both table and tableModel in place, since it walks the table's columns and asks
		// the model about each one.
		installHeaderTooltips(header);
		header.setReorderingAllowed(false);
		// Commit, copy and paste keys are bound only when editable is false.
		if (!this.editable) {
			KeyUtil.bindCommit(this.table, e -> commitEdits());
			KeyUtil.bindCopy(this.table, e -> copySelection());
			KeyUtil.bindPaste(this.table, e -> saveSelection());
		}
		// Draws tree rows inside cells of the JTree-class column, using this tree and table.
		TreeRowRenderer treeRenderer = new TreeRowRenderer(this.tree,
				this.table);
		this.table.setDefaultRenderer(Mode2.class,
				new ObjectTableCellRenderer());
		this.table.setDefaultRenderer(JTree.class, treeRenderer);
		this.table.setDefaultRenderer(ColorRole.class,
				new ColorCellRenderer());
		this.table.setDefaultRenderer(String.class,
				new PlainCellRenderer(0));
		this.table.setDefaultRenderer(Rating.class, new RatingCellRenderer());
		this.table.setDefaultRenderer(CellState.class, new CellStateRenderer());
		this.table.setDefaultRenderer(Score.class,
				new CellRenderer());
		this.table.setDefaultRenderer(Decision.class, new EnumTableCellRenderer());
		this.table.setDefaultRenderer(CreditRating.class, new CellRenderer());
		this.table.setDefaultRenderer(CellStyle.class, new CellStyleRenderer());
		int columnCount = this.columnModel.getColumnCount();
		for (int col = 0; col < columnCount; col++) {
			TableColumn column = this.columnModel.getColumn(col);
			int modelIndex = this.table.convertColumnIndexToModel(col);
			// Every column whose model index is at or after treeColumn gets the custom header
			// renderer.
			if (modelIndex >= this.tableModel.treeColumn) {
				column.setHeaderRenderer(new ColumnHeaderRenderer(this));
			}
			// The fixed column is locked to 20 pixels, and the tree column's preferred width of
			// 1000 lets it take most of the space against the 50-pixel columns.
			if (modelIndex == this.tableModel.fixedColumn) {
				column.setMinWidth(20);
				column.setMaxWidth(20);
				column.setPreferredWidth(20);
			} else if (modelIndex == this.tableModel.treeColumn) {
				column.setPreferredWidth(1000);
			} else if (this.tableModel.getRecordNode(modelIndex) != null) {
				column.setPreferredWidth(50);
			} else {
				column.setPreferredWidth(50);
			}
		}
		// Done after the width loop so that loop's view indices stay within the captured
		// columnCount.
		if (EditionConfig.isTrial()) {
			TableColumnRemover.removeColumn(this.table, this.tableModel.trialColumn);
		}
		if (!EditionConfig.isExtended()) {
			TableColumnRemover.removeColumn(this.table, this.tableModel.extendedColumn);
		}

		JScrollPane scrollPane = new JScrollPane(this.table);
		// Layout constraint and resource key come from the decoded texts table.
		add(scrollPane, texts[2]);
		this.actionHandler = new InputPanel(scrollPane, this.table,
				this.tableModel.treeColumn, this.tree, Messages.getResource(texts[0]), ownerWindow);
	}

	/**
	 * For each view column, sets a tooltip from the model's attribute, then overrides it from the
	 * record node when the column has one; display mode 1 replaces the node text with a fixed
	 * message. One listener serves the whole header.
	 */
	private void installHeaderTooltips(JTableHeader header) {

        ColumnTooltipListener tooltipManager = new ColumnTooltipListener();

        for (int viewCol = 0; viewCol < table.getColumnCount(); viewCol++) {
            int modelCol = table.convertColumnIndexToModel(viewCol);

            TableColumn viewColumn = table.getColumnModel().getColumn(viewCol);

            TreeNode4 attr = this.tableModel.getAttribute(modelCol);
            if (attr != null) {
                tooltipManager.setTooltip(viewColumn, attr.toString());
            }

            RecordNode treeNode = this.tableModel.getRecordNode(modelCol);
            if (treeNode != null) {
                if (session.getPreferences().getDisplayMode() == 1) {
                    tooltipManager.setTooltip(viewColumn, Messages.getText(texts[1]));
                } else {
                    tooltipManager.setTooltip(viewColumn, treeNode.toString());
                }
            }
        }

        header.addMouseMotionListener(tooltipManager);
	}

	/**
	 * Keeps a group only if it is not excluded and binds two distinct entities, compared by
	 * identity. Example: for entities A and B, a group bound to A alone is dropped, while one
	 * bound to both is kept. With fewer than two entities no group is kept. Children follow the
	 * order of the groups list, not the set's order.
	 */
	private DefaultMutableTreeNode buildRootNode(Category2 category,
			List<TreeNode3> trees) 
	{
		List<TreeNode6> groups = this.session.getDocumentList().getGroups();
        List<ModelEntity> entities = this.session.getViewFor(category).getEntities();
        
		Set<TreeNode6> allowed = new HashSet<>();
		for (ModelEntity e1 : entities) {
			for (ModelEntity e2 : entities) {
				if (e1 == e2)
					continue;
				for (TreeNode6 g : groups) {
					if (g.isExcluded())
						continue;
					if (!g.hasBinding(e1) || !g.hasBinding(e2))
						continue;
					allowed.add(g);
				}
			}
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				AppRegistry.getDefaultSet());
		for (TreeNode6 g : groups) {
			if (allowed.contains(g)) {
				root.add(buildGroupNode(g, trees));
			}
		}
		return root;
	}

	/**
	 * Every group gets freshly built copies of all trees, because a DefaultMutableTreeNode can
	 * have only one parent; the user objects are shared between copies.
	 */
	private DefaultMutableTreeNode buildGroupNode(TreeNode6 group,
			List<TreeNode3> trees) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(group);
        for (TreeNode3 item : trees) {
            node.add(buildItemNode(item));
        }

        return node;
	}

	/**
	 * Recursively copies the item and all descendants into new nodes.
	 */
	private DefaultMutableTreeNode buildItemNode(TreeNode3 item) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
		for (TreeNode3 child : item.getChildren()) {
			node.add(buildItemNode(child));
		}
		return node;
	}

	/**
	 * Selection paths are saved before the selection update and data-change event, then restored,
	 * so the tree's selection ends where it began.
	 */
	void refreshRows(int row) {
		TreePath[] paths = this.tree.getSelectionPaths();
		this.tree.updateSelection(row, this.tree.getSelectionRows(), false);
		this.tableModel.fireTableDataChanged();
		this.tree.setSelectionPaths(paths);
	}

	/**
	 * The model is rebuilt before listeners hear of the change.
	 */
	public void reload() {
		this.tableModel.rebuild();
		this.tableModel.fireTableDataChanged();
	}

	public void sortData() {
		this.tableModel.sort();
	}

	public void resetData() {
		this.tableModel.reset();
	}

	public void copySelection() {
		TableClipboard.copySelection(this.table);
	}

	public void saveSelection() {
		if (this.listener != null)
			this.listener.pushGroup();
		TableClipboard.pasteSelection(this.table);
	}

	public void runDefaultAction() {
		// The handler is invoked with a null event.
		this.actionHandler.actionPerformed(null);
	}

	public void commitEdits() {
		if (this.listener != null)
			this.listener.pushGroup();
		this.tableModel.commitEdits(this.table);
		this.stopped = true;
	}

	public void writeTo(PrintWriter out) {
		this.tableModel.writeTo(out);
	}

	/**
	 * Three entries, filled by the static initializer below.
	 */
	private static final String[] texts;

	// Decodes the packed string table; each segment's length is the char before it.
	static {
		String[] strings = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\t';
		int offset = -1;
		while (true) {
			if (packed.isEmpty()) break;
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 82;
						break;
					case 1:
						key = 78;
						break;
					case 2:
						key = 73;
						break;
					case 3:
						key = 81;
						break;
					case 4:
						key = 126;
						break;
					case 5:
						key = 87;
						break;
					default:
						key = 91;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (98 ^ key));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		texts = strings;
	}

	static RowHeightTable getTable(ResultViewPanel panel) {
		return panel.table;
	}

	static ResultTreeTableModel getTableModel(ResultViewPanel panel) {
		return panel.tableModel;
	}

	static RowSelectTree2 getTree(ResultViewPanel panel) {
		return panel.tree;
	}

	static boolean isEditable(ResultViewPanel panel) {
		return panel.editable;
	}

	/**
	 * Returns the value just assigned.
	 */
	static boolean setStopped(ResultViewPanel panel, boolean stopped) {
		return panel.stopped = stopped;
	}

	static Workspace getSession(ResultViewPanel panel) {
		return panel.session;
	}

	static UndoHistory getListener(ResultViewPanel panel) {
		return panel.listener;
	}

	static TableColumnModel getColumnModel(ResultViewPanel panel) {
		return panel.columnModel;
	}
}
