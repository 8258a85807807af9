/*
 * Presents the visible rows of a JTree as table rows, with five fixed columns followed by one
 * column per entry in dynamicColumns. Each dynamic column has a Layout in columnValues that
 * resolves cell values and applies edits to a node under the shared context. Column 3 returns the
 * JTree itself and is typed JTree.class. Edits are turned into a Score, recorded as an undo group
 * unless wrapped in a Holder, applied through the column's Layout, and followed by refreshAll.
 */
package app.tree;

import java.util.Map;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeTableModel5 extends AbstractTableModel {

    private String[] headers;
	/**
	 * Maps each dynamic column to the handler used to read, describe and edit its cells.
	 */
	private Map<TreeNode5,Layout> columnValues;
	private TreeNode4 context;
	private java.util.List<TreeNode5> dynamicColumns;
	private JTree tree;
	private UndoHistory commitHandler;

	@Override
    public int getColumnCount() {
    	return 5 + dynamicColumns.size();
    }

    @Override
    public Class getColumnClass(int columnIndex) {
		switch(columnIndex) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return JTree.class;
		case 4:
			return String.class;
		default:
			return CellStyle.class;
		}
    }
    
    @Override
    public String getColumnName(int column) {
    	if( column < 5) {
    		return headers[column];
    	}
    	else
    	{
    		return getDynamicColumn(column).getName();
    	}
    }

	@Override
	public int getRowCount() {
		// Follows the tree's visible rows, so expanding or collapsing nodes changes the row count.
		return tree.getRowCount();
	}

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
		Object valueAt = getNodeAt(rowIndex);
		try {
			if( valueAt instanceof TreeNode3 ) {
				TreeNode3 node = (TreeNode3)valueAt;
				return getNodeValue(node , columnIndex);
			} 
		} catch (Exception err) {
			DiagnosticLog.logErrorDetails(err, errorTag, null, valueAt);
		}
		// Rows whose user object is not a TreeNode3, and cells whose lookup threw, get a
		// per-column placeholder; column 3 still returns the tree.
		return getPlaceholder( columnIndex);
	}

	private Object getNodeValue(TreeNode3 node, int columnIndex) {
		switch(columnIndex) {
		case 0:
			return node.getDescriptor().code;
		case 1:
			return node.getTitle();
		case 2:
			return node.getDetails();
		case 3:
			return tree;
		case 4:
			// First non-empty description from the column handlers
			return getNodeText(node);
		default:
			// The column's Layout computes the value, which is then wrapped with the column,
			// context and node into a CellStyle.
			Layout m = columnValues.get(getDynamicColumn(columnIndex));
			return CellStyle.styleFor(getDynamicColumn(columnIndex), context, node, m.resolveResult(node, context));
		}
	}

	/**
	 * @param node
	 * @return the first non-empty description among the column handlers, or an empty string
	 */
	private String getNodeText(TreeNode3 node) {
		// When several handlers describe the same node, the result depends on the map's iteration
		// order.
		for( Layout v: columnValues.values()) {
			String desc = v.describe(node);
			if( !desc.isEmpty()) {
				return desc;
			}
		}
		return "";
	}
	
	private Object getPlaceholder(int columnIndex) {
		switch(columnIndex) {
		case 0:
			return "";
		case 1:
			return "";
		case 2:
			return "";
		case 3:
			return tree;
		case 4:
			return "";
		default:
			return CellStyle.EMPTY;
		}
	}
	
	public TreeNode5 getDynamicColumn(int index) {
		try {
			// Shifts past the five fixed columns, so table column 6 is dynamicColumns.get(1);
			// fixed columns give a negative index and, like indexes past the end, end in null.
			index = index - 5;
			return dynamicColumns.get(index );
		} catch (Exception e) {
			return null;
		}    	
	}
	
	public Object getNodeAt(int rowIndex) {
		// getPathForRow returns null for a row outside the visible range; the last path component
		// must be a DefaultMutableTreeNode or the cast fails.
		TreePath s = tree.getPathForRow(rowIndex);
    	if( s == null ) {
    		return null;
    	}
    	DefaultMutableTreeNode mc = (DefaultMutableTreeNode) s.getLastPathComponent();
    	Object valueAt = mc.getUserObject();
    	return valueAt;
	}

	/**
	 * Applies an edited value to the node of the given row through the handler of the given column.
	 */
    public void setValueAt(Object value, int row, int col) {
		TreeNode5 dynCol = getDynamicColumn(col);
		
		// Edits to the fixed columns stop here because they have no dynamic column.
		if( dynCol == null) {
			return;
		}
		
		// A Holder-wrapped value is unwrapped and does not open a new undo group.
		boolean undoSet = (value instanceof Holder);
		
		if( undoSet) {
			value = ((Holder)value).value;
		}
		
		if( value == null) {
			return;
		}
		Score nodeValue = null;
		
		// A CellStyle is reduced to its text and then parsed like a String; a value of any other
		// type leaves nodeValue null and the edit is dropped.
		if( value instanceof CellStyle) {
			value = ((CellStyle)value).getText();
		}
		
		if( value instanceof String) {
			nodeValue = Score.parse((String)value);
		}
		else if( value instanceof Score) {
			nodeValue = (Score)value;
		}
		else if( value instanceof CreditRating) {
			nodeValue = CreditRating.symbolFor((CreditRating)value);
		}
		
		if( nodeValue == null) {
			return;
		}
		
		Object valueAt = getNodeAt(row);
    	// The group is pushed before the row's object type is checked.
    	if( ! undoSet ) {
    		// Add an undo set to the history.
    		commitHandler.pushGroup();
    	}
    	
    	Layout m = columnValues.get(dynCol);
		if( valueAt instanceof TreeNode3) {
			TreeNode3 node = (TreeNode3) valueAt;			
			// A TreeNode3 is updated through the Layout's propagate, while a ConditionRegistry
			// visits with the same handler, context and value.
			m.propagate(node, this.context, nodeValue, false);
		}
		else if( valueAt instanceof ConditionRegistry) {
			ConditionRegistry registry = (ConditionRegistry) valueAt;
			registry.visit(m, this.context, nodeValue, false);
		}
		else {
			LogWindow.logValue(LogLevel.WARNING, valueAt.getClass());
		}
		refreshAll();
	}

	public Layout getColumnHandler(int col) {
		TreeNode5 dynCol = getDynamicColumn(col);		
		return columnValues.get(dynCol);
	}

	public TreeNode4 getContext() {
		return context;
	}

	void refreshAll() {
		// Every handler is refreshed before the full data-changed event, so repainted cells read
		// refreshed values.
		for(Layout r : columnValues.values()) {
			r.refresh();
		}
		this.fireTableDataChanged();
	}
	
	private static final String errorTag;

	// Decodes the obfuscated error tag
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			if (chars.length == 0) break;
			int mask;
			switch (index % 7) {
			case 0:
				mask = 70;
				break;
			case 1:
				mask = 45;
				break;
			case 2:
				mask = 13;
				break;
			case 3:
				mask = 21;
				break;
			case 4:
				mask = 7;
				break;
			case 5:
				mask = 18;
				break;
			default:
				mask = 46;
				break;
			}
			chars[index] = (char) (chars[index] ^ (38 ^ mask));
			index++;
		} while (index < chars.length);
		errorTag = new String(chars).intern();
	}
}
