package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeTablePanel extends AbstractViewPanel {
	
	private final boolean readOnly;
	private final ActionContext settings;
	private final Workspace dataModel;
	private final FeatureFlags revisionSource;
	private final TreeNode5 profile;
	private final UsageMarker context;
	private final CollapsingTree tree;
	private final RowHeightTable table;
	private final TableColumnModel columnModel;
	private final FieldTableModel tableModel;
	private final long startRevision;
	private final InputPanel refreshAction;
	private final Layout evaluator;
	private JPanel filterPanel = null;
	private final PageWindow host;
	private final int slot;
	private boolean dirty = false;
	private JScrollPane listScroll;
	private final Set<AccessFlag> selectedFilters = new HashSet<>();
	private final UndoHistory editGuard;
	private SelectionRefresher2 summaryController;
	private final TreeRowRenderer treeRenderer;
	private static final String[] strings;

	static {
		String[] decoded = new String[4];
		int count = decode("", '\t', 73, decoded, 0);
		decode("", '\u0006', 127, decoded, count);
		strings = decoded;
	}

	// Segments are XOR-masked; every segment after the first is prefixed by its length character.
	private static int decode(String blob, int length, int key, String[] target, int count) {
		int offset = 0;
		while (true) {
			if (blob.isEmpty()) return count;
			char[] chars = blob.substring(offset, offset + length).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
			}
			target[count++] = new String(chars).intern();
			offset += length;
			if (offset >= blob.length()) {
				return count;
			}
			length = blob.charAt(offset);
			offset++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 97;
		case 1:
			return 63;
		case 2:
			return 109;
		case 3:
			return 8;
		case 4:
			return 84;
		case 5:
			return 37;
		default:
			return 74;
		}
	}

	public TreeTablePanel(PageWindow host, int slot, UsageMarker context, ActionContext settings) {
		super(new BorderLayout());
		this.host = host;
		this.slot = slot;
		this.settings = settings;
		this.profile = context.getContext();
		this.dataModel = profile.model;
		this.context = context;
		FilteredList document = settings.document;
		this.readOnly = !profile.isEditable();
		TreeModelBuilder treeBuilder = dataModel.getIndexer();
		treeBuilder.filter(context);
		DefaultMutableTreeNode root = treeBuilder.getRoot();
		this.tree = new CollapsingTree(dataModel, root);
		this.revisionSource = dataModel.getConnections();
		this.editGuard = revisionSource.getEditGuard();
		this.startRevision = revisionSource.getRevision();
		int rowHeight = UiTheme.getTitleSize();
		this.tree.setRowHeight(rowHeight);
		this.evaluator = new Layout(context, document);
		this.tableModel = new FieldTableModel(tree, evaluator, dataModel, settings.panel);
		this.table = new RowHeightTable(tableModel);
		this.table.applyRowHeight(rowHeight);
		this.table.setGridColor(Color.LIGHT_GRAY);
		this.columnModel = table.getColumnModel();
		this.table.setCellSelectionEnabled(true);
		this.table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		table.addMouseListener(new TableMouseHandler(this, null));
		JTableHeader tableHeader = table.getTableHeader();
		tableHeader.addMouseListener(new ColumnHeaderClickHandler(this, null));
		attachHeaderTips(tableHeader);
		tableHeader.setReorderingAllowed(false);
		if (!readOnly) {
			KeyUtil.bindExport(table, settings.exportAction);
			KeyUtil.bindOpen(table, settings.openAction);
			KeyUtil.bindSave(table, settings.saveAction);
		}
		this.treeRenderer = new TreeRowRenderer(tree, table);
		table.setDefaultRenderer(Mode2.class, new ObjectTableCellRenderer());
		table.setDefaultRenderer(JTree.class, treeRenderer);
		table.setDefaultRenderer(ColorRole.class, new ColorCellRenderer());
		table.setDefaultRenderer(ItemSet.class, new PlainCellRenderer(0));
		table.setDefaultRenderer(String.class, new PlainCellRenderer(0));
		table.setDefaultRenderer(Rating.class, new RatingCellRenderer());
		table.setDefaultRenderer(CellState.class, new CellStateRenderer());
		table.setDefaultRenderer(Score.class, new CellRenderer());
		table.setDefaultRenderer(Decision.class, new EnumTableCellRenderer());
		table.setDefaultRenderer(CreditRating.class, new CellRenderer());
		table.setDefaultRenderer(CellStyle.class, new CellStyleRenderer());
		int columnCount = columnModel.getColumnCount();
		int penultimateColumn = table.convertColumnIndexToModel(columnCount - 2);
		tableModel.applyFilter(tableModel.columnAt(penultimateColumn));
		int lastColumn = table.convertColumnIndexToModel(columnCount - 1);
		tableModel.toggleFilter(tableModel.columnAt(lastColumn));
		for (int index = 0; index < columnCount; index++) {
			TableColumn column = columnModel.getColumn(index);
			int modelColumn = table.convertColumnIndexToModel(index);
			if (modelColumn >= tableModel.valueStartColumn) {
				column.setHeaderRenderer(new ColumnHeaderRenderer(this));
			}
			if (modelColumn == tableModel.iconColumn) {
				column.setMinWidth(20);
				column.setMaxWidth(20);
				column.setPreferredWidth(20);
			} else if (modelColumn == tableModel.shortColumn) {
				column.setPreferredWidth(50);
			} else if (modelColumn == tableModel.mediumColumn) {
				column.setPreferredWidth(50);
			} else if (modelColumn == tableModel.valueStartColumn) {
				column.setPreferredWidth(1000);
			} else {
				column.setPreferredWidth(50);
			}
		}
		if (EditionConfig.isTrial()) {
			TableColumnRemover.removeColumn(table, tableModel.trialColumn);
		}
		if (!EditionConfig.isExtended()) {
			TableColumnRemover.removeColumn(table, tableModel.extendedColumn);
		}
		JScrollPane pane = new JScrollPane(table);
		this.refreshAction = new InputPanel(pane, table, tableModel.valueStartColumn, tree, Messages.text(strings[0]),
				settings.window);
		add(pane, strings[2]);
		if (Messages.cache() == null)
			AbstractViewPanel.setCache(new String[4]);
	}

	private void attachHeaderTips(JTableHeader header) {
		ColumnTooltipListener tooltips = new ColumnTooltipListener();
		for (int index = 0; index < table.getColumnCount(); index++) {
			TableColumn column = table.getColumnModel().getColumn(index);
			int modelColumn = table.convertColumnIndexToModel(index);
			TreeNode4 attribute = tableModel.columnAt(modelColumn);
			if (attribute != null) {
				tooltips.setTooltip(column, attribute.toString());
			}
			RecordNode record = tableModel.recordAt(modelColumn);
			if (record != null) {
				if (dataModel.getEventBus().mode() == 1) {
					tooltips.setTooltip(column, Messages.format(strings[3]));
				} else {
					tooltips.setTooltip(column, record.toString());
				}
			}
		}
		header.addMouseMotionListener(tooltips);
	}

	@Override
	void setIndex(int index) {
		tree.collapseBelow(profile, index);
		tableModel.fireTableDataChanged();
	}

	@Override
	void selectIndex(int index) {
		TreePath[] selectionPaths = tree.getSelectionPaths();
		tree.setRowsExpanded(index, tree.getSelectionRows(), false);
		tableModel.fireTableDataChanged();
		tree.setSelectionPaths(selectionPaths);
	}

	@Override
	public void layoutContent() {
		evaluator.refresh();
		tableModel.fireTableDataChanged();
	}

	@Override
	public void writeTo(PrintWriter writer, boolean includeHeaders) {
		tableModel.writeTo(writer, includeHeaders);
	}

	@Override
	public void loadFrom(Reader reader) {
		editGuard.pushGroup();
		tableModel.loadFrom(reader);
	}

	@Override
	boolean isDirty() {
		return dirty || revisionSource.getRevision() > startRevision;
	}

	@Override
	public void save() {
		tableModel.saveAll();
	}

	@Override
	public void load() {
		tableModel.loadAll();
	}

	@Override
	public void open() {
		TableClipboard.copySelection(table);
	}

	@Override
	public void undo() {
		editGuard.pushGroup();
		TableClipboard.pasteSelection(table);
	}

	@Override
	public void redo() {
		refreshAction.actionPerformed(null);
	}

	@Override
	public void close() {
		editGuard.pushGroup();
		tableModel.clearLayout(table);
		dirty = true;
	}

	@Override
	public void updateItem(Score record, boolean selected) {
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows == null || selectedRows.length < 1)
			return;
		int[] selectedColumns = table.getSelectedColumns();
		if (selectedColumns == null || selectedColumns.length < 1)
			return;
		convertColumns(selectedColumns);
		editGuard.pushGroup();
		tableModel.updateCells(record, selectedRows, selectedColumns, selected);
	}

	private void convertColumns(int[] idxs) {
		for (int i = 0; i < idxs.length; i++)
			idxs[i] = table.convertColumnIndexToModel(idxs[i]);
	}

	@Override
	void reset() {
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows == null || selectedRows.length < 1)
			return;
		int[] selectedColumns = table.getSelectedColumns();
		if (selectedColumns == null || selectedColumns.length < 1)
			return;
		convertColumns(selectedColumns);
		editGuard.pushGroup();
		tableModel.clearCells(selectedRows, selectedColumns);
	}

	@Override
	void setEditable(boolean editable) {
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows == null || selectedRows.length < 1)
			return;
		int[] selectedColumns = table.getSelectedColumns();
		if (selectedColumns == null || selectedColumns.length != 1)
			return;
		convertColumns(selectedColumns);
		editGuard.pushGroup();
		tableModel.setCellsEditable(selectedRows, selectedColumns[0], editable);
	}

	@Override
	public void clearSelection() {
		if (filterPanel != null) {
			host.unsplit(slot);
			filterPanel = null;
		} else {
			CategoryTree categoryTree = new CategoryTree(selectedFilters);
			ContentDialog dialog = new ContentDialog(Messages.text(strings[1]), categoryTree, getGraphicsConfiguration());
			if (dialog.show() != 0) {
				return;
			}
			selectedFilters.clear();
			selectedFilters.addAll(categoryTree.getSelected());
			filterPanel = new JPanel(new BorderLayout());
			refreshFilterList(selectedFilters);
			host.splitWith(slot, filterPanel);
		}
	}

	private void refreshFilterList(Set<AccessFlag> excludedClasses) {
		if (filterPanel == null) {
			return;
		}
		if (listScroll != null) {
			filterPanel.remove(listScroll);
		}
		CandidateRanker ranker = new CandidateRanker(evaluator, tableModel.defaultAttribute(), excludedClasses);
		List candidates = ranker.sortedCandidates();
		DefaultListModel model = new DefaultListModel<>();
		for (TreeNode3 item : (List<TreeNode3>) candidates) {
			model.addElement(item);
		}
		JList candidateList = new JList<TreeNode3>(model);
		candidateList.setCellRenderer(new CandidateCellRenderer(ranker));
		candidateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		candidateList.addMouseListener(new ListMouseHandler(this, candidateList, model));
		listScroll = new JScrollPane(candidateList);
		filterPanel.add(listScroll);
		filterPanel.revalidate();
	}

	@Override
	TreeNode4 getDefaultView() {
		return tableModel.defaultAttribute();
	}

	@Override
	TreeNode4 getCurrentView() {
		return tableModel.currentAttribute();
	}

	public void applyColumnFilter(TreeNode4 attribute) {
		tableModel.applyFilter(attribute);
	}

	public void toggleColumnFilter(TreeNode4 attribute) {
		tableModel.toggleFilter(attribute);
	}

	@Override
	public CollapsingTree getModelState() {
		return tree;
	}

	@Override
	public RowHeightTable getStatusModel() {
		return table;
	}

	public FieldTableModel getTableModel() {
		return tableModel;
	}

	@Override
	void setHandler(TreeNode3 handler) {
		try {
			DefaultMutableTreeNode node = tree.nodeFor(handler);
			TreePath path = new TreePath(node.getPath());
			tree.makeVisible(path);
			int treeRow = tree.getRowForPath(path);
			tree.selectRow(table, treeRow);
			tableModel.fireTableDataChanged();
			TreeViews.scrollToCell(path, tableModel.valueStartColumn, tree, table);
		} catch (Exception exception) {
		}
	}

	@Override
	public void refresh() {
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows == null || selectedRows.length < 1)
			return;
		int[] selectedColumns = table.getSelectedColumns();
		if (selectedColumns == null || selectedColumns.length < 1)
			return;
		convertColumns(selectedColumns);
		editGuard.pushGroup();
		tableModel.clearValues(selectedRows, selectedColumns);
	}

	@Override
	void setGraphicsConfig(GraphicsConfiguration gc) {
		Set<ConfigItem> preload = new HashSet<>();
		SelectionPrompt dialog = new SelectionPrompt(null, dataModel, preload, false, gc);
		if (!dialog.isAccepted())
			return;
		Set<ConfigItem> selection = dialog.getSelection();
		tableModel.clearFilters();
		tree.clearSelection();
		if (selection.isEmpty()) {
			return;
		}
		for (TreeNode3 node : AppRegistry.getDefaultSet().values()) {
			ItemSet itemSet = node.itemsFor(profile);
			for (ConfigItem config : selection) {
				if (itemSet.contains(config)) {
					tableModel.markNode(node, true);
					tree.selectNode(node);
				}
			}
		}
		tableModel.fireTableDataChanged();
	}

	@Override
	public UsageMarker getSummary() {
		return context;
	}

	@Override
	void validateInput() {
		TreePath[] selectedPaths = tree.getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length == 0) {
			collapseMatchingNode((DefaultMutableTreeNode) tree.getModel().getRoot());
			tableModel.fireTableDataChanged();
			return;
		}
		for (TreePath path : selectedPaths) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			collapseMatchingNode(node);
		}
		tableModel.fireTableDataChanged();
	}

	private void collapseMatchingNode(DefaultMutableTreeNode node) {
		Object payload = node.getUserObject();
		if (payload instanceof TreeNode3) {
			TreeNode3 item = (TreeNode3) payload;
			Decision decision = profile.getPolicy().decide(item);
			if (decision == Decision.NO) {
				return;
			}
			if (CreditRating.isAny(evaluator.resolveResult(item, tableModel.defaultAttribute()))) {
				tree.collapsePath(new TreePath(node.getPath()));
				return;
			}
		}
		for (Enumeration children = node.children(); children.hasMoreElements();) {
			collapseMatchingNode((DefaultMutableTreeNode) children.nextElement());
		}
	}

	@Override
	void applyFilters() {
		TreePath[] selectedPaths = tree.getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length == 0) {
			collapseUnmatchedNode((DefaultMutableTreeNode) tree.getModel().getRoot());
			tableModel.fireTableDataChanged();
			return;
		}
		for (TreePath path : selectedPaths) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			collapseUnmatchedNode(node);
		}
		tableModel.fireTableDataChanged();
	}

	private void collapseUnmatchedNode(DefaultMutableTreeNode node) {
		Object payload = node.getUserObject();
		if (payload instanceof TreeNode3) {
			TreeNode3 item = (TreeNode3) payload;
			if (evaluator.statusOf(item) == null) {
				tree.collapsePath(new TreePath(node.getPath()));
				return;
			}
		}
		for (Enumeration children = node.children(); children.hasMoreElements();) {
			collapseUnmatchedNode((DefaultMutableTreeNode) children.nextElement());
		}
	}

	@Override
	void expandAll() {
		TreePath[] selectedPaths = tree.getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length == 0) {
			collapseDisallowedNode((DefaultMutableTreeNode) tree.getModel().getRoot());
			tableModel.fireTableDataChanged();
			return;
		}
		for (TreePath path : selectedPaths) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			collapseDisallowedNode(node);
		}
		tableModel.fireTableDataChanged();
	}

	private void collapseDisallowedNode(DefaultMutableTreeNode node) {
		Object payload = node.getUserObject();
		if (payload instanceof TreeNode3) {
			TreeNode3 item = (TreeNode3) payload;
			Decision decision = profile.getPolicy().decide(item);
			if (decision == Decision.NO) {
				tree.collapsePath(new TreePath(node.getPath()));
				return;
			}
		}
		for (Enumeration children = node.children(); children.hasMoreElements();) {
			collapseDisallowedNode((DefaultMutableTreeNode) children.nextElement());
		}
	}

	@Override
	void collapseAll() {
		TreePath[] selectedPaths = tree.getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length == 0) {
			collapseFilteredNode((DefaultMutableTreeNode) tree.getModel().getRoot());
			tableModel.fireTableDataChanged();
			return;
		}
		for (TreePath path : selectedPaths) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			collapseFilteredNode(node);
		}
		tableModel.fireTableDataChanged();
	}

	private void collapseFilteredNode(DefaultMutableTreeNode node) {
		Object payload = node.getUserObject();
		if (payload instanceof TreeNode3) {
			TreeNode3 item = (TreeNode3) payload;
			if (item.isFiltered(profile)) {
				tree.collapsePath(new TreePath(node.getPath()));
			}
		}
		for (Enumeration children = node.children(); children.hasMoreElements();) {
			collapseFilteredNode((DefaultMutableTreeNode) children.nextElement());
		}
	}

	@Override
	public List<Item> getItems() {
		return tableModel.allItems();
	}

	@Override
	public Layout getSettings() {
		return evaluator;
	}

	@Override
	public void setFilter(NamedGroup filter) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		applyFilterToNode(filter, root);
		tableModel.fireTableDataChanged();
	}

	private void applyFilterToNode(NamedGroup group, DefaultMutableTreeNode node) {
		Object object = node.getUserObject();
		if (object instanceof TreeNode3 && !group.containsTag((TreeNode3) object)) {
			tree.collapsePath(new TreePath(node.getPath()));
			return;
		}
		int childCount = node.getChildCount();
		for (int index = 0; index < childCount; index++) {
			applyFilterToNode(group, (DefaultMutableTreeNode) node.getChildAt(index));
		}
	}

	@Override
	public void removeFilter(NamedGroup group) {
		int rowCount = tree.getRowCount();
		for (int index = 0; index < rowCount; index++) {
			if (tree.isExpanded(index)) {
				TreePath path = tree.getPathForRow(index);
				if (path == null) {
					continue;
				}
				Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				if (object instanceof TreeNode3) {
					group.addTag((TreeNode3) object);
				}
			}
		}
	}

	@Override
	public void setShowHeader(boolean selected) {
		if (summaryController == null) {
			summaryController = new SelectionRefresher2(dataModel, tree, tableModel);
		}
		summaryController.refreshSelected(selected, evaluator, tableModel.defaultAttribute());
	}

	@Override
	public void restoreGraphicsConfig(GraphicsConfiguration gc) {
		new ReportWriter(dataModel, ColumnMode.ALL, gc);
	}

	@Override
	public void flush() {
		tableModel.flush();
	}

	@Override
	public void setSorted(boolean wrapToWidth) {
		treeRenderer.setWrapping(wrapToWidth);
		tableModel.fireTableDataChanged();
	}

}
