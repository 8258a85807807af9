/*
 * Presents the visible rows of a JTree as a Swing table with four fixed columns (check, name,
 * tree, note), followed by one column per entry in the session's item list. Each item column maps
 * through rowStates to a Binding2 that evaluates and edits its cells. getValueAt takes the row's
 * user object from the tree path and sends it to a cell builder chosen by its type. The edit
 * methods write through the matching binding and then fire a full data-change event. The display
 * mode is read from the session clipboard on each call, so setMode affects every cell at once.
 * Undo and redo step the UndoHistory taken at construction, and afterwards each listed item's
 * binding is refreshed.
 */
package app.tree;

import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeTableModel2 extends AbstractTableModel {
	// fixed columns
	final int checkColumn;
	public final int nameColumn;
	final int treeColumn;
	final int noteColumn;

	/**
	 * Holds the number of fixed columns, which is 4; item columns start at this index.
	 */
	private final int fixedColumnCount;
	private final String[] columnNames;
	private final Workspace session;
	private final Element source;
	/**
	 * Objects whose check column reads true; the set is supplied by the caller and also passed to
	 * the exporter in writeTo.
	 */
	private final Set<Object> selected;
	private final JTree tree;

	private boolean detached = false;

	/**
	 * An undo group is pushed before setValueAt and importFrom change values; refresh and revert
	 * step through this history.
	 */
	private final UndoHistory history;

	private final ModuleTree columnProvider;

	/**
	 * The column-tree node that every evaluation runs against; it falls back to the loader's first
	 * node when the constructor receives null.
	 */
	private final TreeNode4 view;

	/**
	 * Maps each item column's TreeNode5 to the Binding2 that computes and stores its cells; it is
	 * consulted on every cell read and write.
	 */
	private final Map<TreeNode5, Binding2> rowStates;

	TreeTableModel2(Workspace session, Element source, Map<TreeNode5, Binding2> rowStates, TreeNode4 view, JTree tree,
			Set<Object> selected) {
		this.source = source;
		this.rowStates = rowStates;
		ColumnTree columnTree = session.getModuleLoader();
		if (view == null) {
			view = columnTree.getFirst();
		}
		this.view = view;
		this.tree = tree;
		this.session = session;

		// fixed columns
		int i = 0;
		// Indices are handed out in declaration order: check is 0, name 1, tree 2, note 3, and
		// fixedColumnCount ends as 4.
		checkColumn = i++;
		nameColumn = i++;
		treeColumn = i++;
		noteColumn = i++;
		fixedColumnCount = i++;
		columnNames = new String[fixedColumnCount];
		// The check and name columns keep an empty title; only the tree and note columns get
		// looked-up text.
		Arrays.fill(columnNames, "");
		columnNames[treeColumn] = Strings.lookup(messages[3]);
		columnNames[noteColumn] = Strings.lookup(messages[1]);

		history = session.getConnections().newGuard();

		this.selected = selected;
		columnProvider = session.getItemStore();
	}

	public TreeNode4 getView() {
		return view;
	}

	/**
	 * Turns a table column into an item-list index by subtracting the fixed count, so column 5
	 * gives item 1; any exception from the lookup, such as the negative index of a fixed column,
	 * yields null.
	 */
	public TreeNode5 getItem(int i) {
		try {
			return session.getItemList().get(i - fixedColumnCount);
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public Class getColumnClass(int column) {
		if (column == checkColumn) {
			return Boolean.class;
		} else if (column == nameColumn) {
			return String.class;
		} else if (column == treeColumn) {
			return JTree.class;
		} else if (column == noteColumn) {
			return String.class;
		}
		return String.class;
	}

	@Override
	public int getColumnCount() {
		// The number of item columns comes from columnProvider, while item names and items come
		// from session.getItemList().
		return fixedColumnCount + columnProvider.getNodeCount();
	}

	@Override
	public String getColumnName(int column) {
		try {
			if (column < fixedColumnCount) {
				return columnNames[column];
			}
			return getItem(column).getName();
		} catch (Exception ex) {
			return "";
		}
	}

	@Override
	public int getRowCount() {
		// Gives one table row per currently visible tree row, so expanding or collapsing nodes
		// changes the row count.
		return tree.getRowCount();
	}

	@Override
	public Object getValueAt(int row, int column) {
		// A null user object makes node.getClass() throw inside the try; that exception is logged
		// and the cell falls back to the blank value, like any unrecognised type. Element is
		// tested first, so its subclasses also get rowValue.
		Object node = userObjectAt(row);

		try {
			if (node instanceof Element) {
				return rowValue(column);
			} else if (node instanceof TreeNode3) {
				return groupCellValue((TreeNode3) node, column);
			} else if (node instanceof Node2) {
				return nodeCellValue((Node2) node, column);
			} else {
				AppLog.printPair(messages[0], node.getClass());
			}
		} catch (Exception ex) {
			DiagnosticLog.logErrorDetails(ex, messages[4], null, node);
		}

		return blankValue(column);
	}

	/**
	 * Returns the blank value for fixed columns. MATURITY, MATURITY_A and PERCENT each format
	 * source.evaluate with their own formatter, COMPLIANCE asks the binding's reporter, and any
	 * other mode formats the averaged score. COMPLIANCE becomes MATURITY when the binding has no
	 * reporter.
	 */
	private Object rowValue(int column) {
		TreeNode5 group = getItem(column);
		if (group == null) {
			return blankValue(column);
		}

		Binding2 layer = rowStates.get(group);
		ComplianceLevel mode = session.getClipboard().getLevel();
		if (mode == ComplianceLevel.COMPLIANCE && layer.getReporter() == null) {
			mode = ComplianceLevel.MATURITY;
		}
		if (mode == ComplianceLevel.MATURITY) {
			Cell2 cell = source.evaluate(layer, view);
			return Cell2.format(Formatter.forLevel(mode), cell);
		} else if (mode == ComplianceLevel.MATURITY_A) {
			Cell2 cell = source.evaluate(layer, view);
			return Cell2.format(Formatter.forLevel(mode), cell);
		} else if (mode == ComplianceLevel.PERCENT) {
			Cell2 cell = source.evaluate(layer, view);
			return Cell2.format(Formatter.forLevel(mode), cell);
		} else if (mode == ComplianceLevel.COMPLIANCE) {
			return layer.getReporter().scoreFor(view);
		}

		int score = source.averageScore(layer, view);
		return Formatter2.format(score);
	}

	/**
	 * Fixed columns are answered first, and group rows leave item columns empty. Other rows render
	 * through the column's binding using the effective mode, with the same reporter fallback as
	 * rowValue.
	 */
	private Object dataCellValue(GroupNode2 table, int column) {
		if (column == checkColumn) {
			return selected.contains(table);
		} else if (column == nameColumn) {
			return table.getRuleLabel();
		} else if (column == treeColumn) {
			return tree;
		} else if (column == noteColumn) {
			return describeState(table);
		} else if (table.isGroup()) {
			return "";
		}
		TreeNode5 group = getItem(column);
		Binding2 layer = rowStates.get(group);
		ComplianceLevel mode = session.getClipboard().getLevel();
		if (mode == ComplianceLevel.COMPLIANCE && layer.getReporter() == null) {
			mode = ComplianceLevel.MATURITY;
		}

		return layer.renderCell(null, table, view, mode).toString();
	}

	/**
	 * Percent mode shows the layout's percentage for the group. Every other mode shows the value
	 * from the layout's lookup.
	 */
	private Object groupCellValue(TreeNode3 group, int column) {
		if (column == checkColumn) {
			return Boolean.FALSE;
		} else if (column == nameColumn) {
			return group.getLabel();
		} else if (column == treeColumn) {
			return tree;
		} else if (column == noteColumn) {
			return describeState(group);
		}

		TreeNode5 rowType = getItem(column);
		Binding2 layer = rowStates.get(rowType);
		ComplianceLevel mode = session.getClipboard().getLevel();
		if (mode == ComplianceLevel.COMPLIANCE && layer.getReporter() == null) {
			mode = ComplianceLevel.MATURITY;
		}

		if (mode == ComplianceLevel.PERCENT) {
			int pct = layer.getLayout().percentOf(group, view);
			return Formatter2.format(pct);
		}

		return layer.getLayout().lookup(group, view).value();
	}

	/**
	 * When the identifier matches messages[5], ignoring case, the node is logged and cell building
	 * continues as normal.
	 */
	private Object nodeCellValue(Node2 node, int column) {
		if (node.getIdentifier().equalsIgnoreCase(messages[5])) {
			AppLog.printPair(messages[2], node);
		}

		// VISIBLE, CHECKED, CHECKLIST, DETAIL and FIELD show their delegate's cells, TAG_ROW shows
		// its node view as a group, and BLANK is empty. A kind not listed here falls through and
		// returns null.
		switch (node.getKind()) {
		case VISIBLE:
		case CHECKED:
		case CHECKLIST:
		case DETAIL:
			return dataCellValue(node.getDelegate(), column);
		case TAG_ROW:
			TreeNode3 view = node.getNodeView();
			return groupCellValue(view, column);
		case FIELD:
			return dataCellValue(node.getDelegate(), column);
		case BLANK:
			return blankValue(column);
		}
		return null;
	}

	/**
	 * Placeholder per column: false for the check column, the JTree itself for the tree column,
	 * and empty text everywhere else.
	 */
	private Object blankValue(int col) {
		if (col == checkColumn) {
			return Boolean.FALSE;
		} else if (col == nameColumn) {
			return "";
		} else if (col == treeColumn) {
			return tree;
		} else if (col == noteColumn) {
			return "";
		}
		return "";
	}

	/**
	 * Reads the user object of the last node on the row's tree path, or returns null if the row
	 * has no path. Only an object whose class is exactly FieldElement is replaced by its node
	 * view; subclasses pass through unchanged.
	 */
	public Object userObjectAt(int row) {
		TreePath path = tree.getPathForRow(row);
		if (path == null) {
			return null;
		}
		Object last = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (last.getClass() == FieldElement.class) {
			last = ((FieldElement) last).getNodeView();
		}
		return last;
	}

	/**
	 * The first binding, in map-value order, that reports HERE supplies the text. Otherwise the
	 * result is BELOW if any binding reported it, and NONE if none did, as a string.
	 */
	private String describeState(TreeItem item) {
		Position position = Position.NONE;
		for (Binding2 layer : rowStates.values()) {
			Position p = layer.evaluateNode(item);
			if (p == Position.HERE) {
				return layer.describeTerm(item);
			}
			if (position == Position.NONE) {
				if (p == Position.BELOW) {
					position = p;
				}
			}
		}
		return position.toString();
	}

	/**
	 * Fixed and non-editable columns are ignored. A row whose class is exactly Element updates
	 * each child through the column's binding, while any other TreeItem renders itself. No undo
	 * group is pushed here.
	 */
	public void applyFlags(boolean expanded, boolean highlight, int row, int column) {
		TreeNode5 type = getItem(column);
		if (type == null) {
			return;
		}
		if (!type.isEditable()) {
			return;
		}
		Binding2 layer = rowStates.get(type);
		Object obj = userObjectAt(row);
		if (obj.getClass() == Element.class) {
			Element stem = (Element) obj;
			Iterator<Node2> iter = stem.getChildren().iterator();
			while (iter.hasNext()) {
				Node2 leaf = iter.next();
				leaf.update(layer, view, expanded, highlight);
			}

			fireTableDataChanged();
		} else if (obj instanceof TreeItem) {
			TreeItem container = (TreeItem) obj;
			container.render(layer, view, expanded, highlight);
			fireTableDataChanged();
		}
	}

	@Override
	public void setValueAt(Object paramValue, int row, int column) {
		TreeNode5 item = getItem(column);
		if (item == null) {
			return;
		}
		if (!item.isEditable()) {
			return;
		}

		// A value that cannot become a Score is dropped before pushGroup, so no undo group is
		// opened for it.
		Score s = toValue(paramValue);
		if (s == null) {
			return;
		}
		history.pushGroup();
		Object target = userObjectAt(row);
		applyValue(target, item, s);
		fireTableDataChanged();
	}

	/**
	 * For a target whose class is exactly Element, the score goes to every child; a TreeItem
	 * applies it itself; any other target is left unchanged.
	 */
	private void applyValue(Object target, TreeNode5 item, Score s) {
		Binding2 layer = rowStates.get(item);
		if (target.getClass() == Element.class) {
			Element stem = (Element) target;
			for (Node2 leaf : stem.getChildren()) {
				leaf.applyStatus(layer, view, s);
			}
		} else if (target instanceof TreeItem) {
			TreeItem tNode = (TreeItem) target;
			tNode.renderWith(layer, view, s);
		}
	}

	/**
	 * Collects the scores already resolved beneath the row, orders them by size with the smallest
	 * first, and re-applies each to its node through the binding looked up from its context.
	 */
	public void applyPending(int row, int column) {
		TreeNode5 item = getItem(column);
		if (item == null) {
			return;
		}
		if (!item.isEditable()) {
			return;
		}
		Object target = userObjectAt(row);

		ArrayList<NodeContext> changes = new ArrayList<NodeContext>();
		collectChanges(changes, null, target, item);
		changes = sortChanges(changes);
		for (NodeContext node : changes) {
			Binding2 layer = rowStates.get(NodeContext.getListener(node));
			Score s = NodeContext.getOwner(node);
			Node2 leaf = NodeContext.getNode(node);
			leaf.applyStatus(layer, view, s);
		}
		fireTableDataChanged();
	}

	/**
	 * Elements, and nodes that are containers or leaf nodes, recurse into their children and pass
	 * themselves down as the parent. A non-separator node that has both a node view and a parent
	 * records the parent's first result symbol for the column's binding, unless that score is
	 * empty. A mismatch between the first and second symbols is only logged, and the first symbol
	 * is still used.
	 */
	private void collectChanges(ArrayList<NodeContext> changes, Node2 leaf, Object node, TreeNode5 type) {
		if (node instanceof Element) {
			Element stem = (Element) node;
			for (Node2 child : stem.getChildren()) {
				collectChanges(changes, null, child, type);
			}
			return;
		}

		if (node instanceof Node2) {
			Node2 child = (Node2) node;
			TreeNode3 group = child.getNodeView();

			if (child.isContainer() || child.isLeafNode()) {
				for (Node2 childLeaf : child.getChildNodes()) {
					collectChanges(changes, child, childLeaf, type);
				}
				return;
			}
			if (!child.isSeparator()) {
				if (group == null) {
					return;
				}
				if (leaf == null) {
					return;
				}
				Binding2 layer = rowStates.get(type);
				CreditRating rating = leaf.lookupResult(layer, view).getResult();
				if (rating.requireFirstSymbol() != rating.getSecondSymbol()) {
					AppLog.printPair(messages[6], rating);
				}
				Score s = rating.requireFirstSymbol();
				if (!Score.isEmpty(s)) {
					NodeContext elt = new NodeContext(s, group, type);
					changes.add(elt);
				}
			}
		}
	}

	/**
	 * Selection sort by NodeContext.getSize in ascending order, which empties the input list. The
	 * strict less-than keeps the earliest of equal sizes, so sizes [3, 1, 1] come out as the
	 * second, third, then first entry.
	 */
	private ArrayList<NodeContext> sortChanges(ArrayList<NodeContext> changes) {
		int n = changes.size();
		ArrayList<NodeContext> result = new ArrayList<NodeContext>(n);
		while (changes.size() > 0) {
			int min = 0;
			for (int i = 0; i < changes.size(); i++) {
				int len1 = NodeContext.getSize(changes.get(i));
				int len2 = NodeContext.getSize(changes.get(min));
				if (len1 < len2) {
					min = i;
				}
			}
			NodeContext next = changes.remove(min);
			result.add(next);
		}
		return result;
	}

	/**
	 * The Element and TreeItem checks run independently, so an object that is both gets both
	 * resets. No undo group is pushed before resetting.
	 */
	void clearValue(int row, int column) {
		TreeNode5 item = getItem(column);
		if (item == null) {
			return;
		}
		if (!item.isEditable()) {
			return;
		}
		Binding2 layer = rowStates.get(item);
		Object target = userObjectAt(row);
		if (target instanceof Element) {
			Element stem = (Element) target;
			for (Node2 leaf : stem.getChildren()) {
				TreeItem entry = leaf.getDelegate();
				layer.resetFor(entry, view);
			}
		}
		if (target instanceof TreeItem) {
			TreeItem entry = (TreeItem) target;
			layer.resetFor(entry.getDelegate(), view);
		}
		fireTableDataChanged();
	}

	///// helper methods

	private Score toValue(Object object) {
		// A CellStyle is first replaced by its text and then parsed like a string. A Score passes
		// through unchanged, other strings go to Score.fromText, and anything else yields null.
		if (object instanceof CellStyle) {
			CellStyle fmt = (CellStyle) object;
			object = fmt.getText();
		}
		if (object instanceof Score) {
			return (Score) object;
		} else if (object instanceof String) {
			String str = (String) object;
			return Score.fromText(str);
		}
		return null;
	}

	/**
	 * Hands the selected set and the effective mode to a TreeExporter built without a value
	 * recorder.
	 */
	void writeTo(PrintWriter out) {
		TreeExporter exporter = new TreeExporter(tree, session, view, source, rowStates, null);
		ComplianceLevel mode = session.getClipboard().getLevel();
		// compliance mode falls back to maturity when the source is not supported
		if (mode == ComplianceLevel.COMPLIANCE && !DocTypeHandler.supports(source)) {
			mode = ComplianceLevel.MATURITY;
		}
		exporter.write(out, selected, null, mode);
	}

	/**
	 * Opens an undo group before reading. A read failure is only logged, and the table is
	 * refreshed either way; other throwables are rethrown without being wrapped.
	 */
	public void importFrom(Reader fulcrum, ValueRecorder constants) {
		try {
			TreeExporter exporter = new TreeExporter(tree, session, view, source, rowStates, constants);
			try {
				if (history != null) {
					history.pushGroup();
				}
			} catch (Exception ex) {
				throw TreeTableModel2.unwrap(ex);
			}
			try {
				exporter.read(fulcrum);
			} catch (Exception ex) {
				AppLog.printError(ex);
			}
			fireTableDataChanged();
		} catch (Throwable t) {
			throw TreeTableModel2.rethrow(t);
		}
	}

	///// undo

	public void refresh() {
		// Steps the history back with undo, refreshes each listed item's binding, then repaints;
		// revert does the same with redo.
		history.undo();
		reloadValues();
		fireTableDataChanged();
	}

	public void revert() {
		history.redo();
		reloadValues();
		fireTableDataChanged();
	}

	/**
	 * Refreshes only the bindings of items in the session list, whereas refreshStates recomputes
	 * every binding held in rowStates.
	 */
	private void reloadValues() {
		Collection<TreeNode5> items = session.getItemList();
		for (TreeNode5 t : items) {
			Binding2 layer = rowStates.get(t);
			layer.refresh();
		}
	}

	// mode support

	public void setMode(ComplianceLevel val) {
		// The level is stored on the session clipboard, and the full data-change event makes every
		// cell render again in the new mode.
		session.getClipboard().setLevel(val);
		this.fireTableDataChanged();
	}

	/**
	 * Adds the fixed column count to the item's list index, so index 2 gives 6; an item not in the
	 * list gives -1 + 4 = 3.
	 */
	public int rowOfItem(TreeNode5 item) {
		int i = session.getItemList().indexOf(item);
		return i + fixedColumnCount;
	}

	/**
	 * Reports the clipboard level, but returns MATURITY in place of COMPLIANCE when
	 * DocTypeHandler.supports(source) is true.
	 */
	public ComplianceLevel getMode() {
		ComplianceLevel mode = session.getClipboard().getLevel();
		if (mode == ComplianceLevel.COMPLIANCE && DocTypeHandler.supports(source)) {
			mode = ComplianceLevel.MATURITY;
		}
		return mode;
	}

	public Binding2 getRowState(TreeNode5 row) {
		return rowStates.get(row);
	}

	public void markDetached() {
		detached = true;
	}

	/**
	 * Recomputes every binding in rowStates, whether or not its item is still listed, then
	 * repaints.
	 */
	void refreshStates() {
		Collection<Binding2> calcs = rowStates.values();
		for (Binding2 layer : calcs) {
			layer.recompute();
		}
		fireTableDataChanged();
	}

	/**
	 * Seven strings that serve as log labels, column titles and an identifier to match, filled by
	 * the static initializer.
	 */
	private static final String[] messages;

	private static Exception unwrap(Exception ex) {
		return ex;
	}

	// throws the given throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		throw (T) x;
	}

	static {
		// Splits data into chunks, where the first chunk is 27 characters long and each later
		// chunk's length is read from the character just before it. Each chunk's characters are
		// combined with a key and the step table, interned and stored in order.
		String[] strings = new String[7];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = 27;
		int pos = -1;
		outer: for (;;) {
			if (data.isEmpty()) break;
			int key = 66;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			for (;;) {
				char[] chars = chunk.toCharArray();
				int n = chars.length;
				int idx = 0;
				// xor each char with the key and a seven-step table
				do {
					int step;
					switch (idx % 7) {
					case 0:
						step = 4;
						break;
					case 1:
						step = 83;
						break;
					case 2:
						step = 115;
						break;
					case 3:
						step = 115;
						break;
					case 4:
						step = 9;
						break;
					case 5:
						step = 41;
						break;
					default:
						step = 52;
						break;
					}
					chars[idx] ^= key ^ step;
					idx++;
				} while (idx < n);
				String decoded = new String(chars).intern();
				// mode is -1 only for the first chunk of each outer pass, which uses key 66. Later
				// chunks use key 64 and the case-0 path, which leaves the whole loop once pos
				// passes the end.
				switch (mode) {
				case 0:
					strings[count++] = decoded;
					if ((pos += chunkLength) < length) {
						chunkLength = data.charAt(pos);
						break;
					}
					break outer;
				default:
					strings[count++] = decoded;
					if ((pos += chunkLength) < length) {
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					length = data.length();
					chunkLength = 10;
					pos = -1;
					break;
				}
				key = 64;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
		messages = strings;
	}

}
