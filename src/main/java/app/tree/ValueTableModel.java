/*
 * Table model whose rows follow the visible rows of a tree, with four fixed columns followed by
 * one column per key in columnKeys. For each row, the user object of the tree node is fetched.
 * TreeNode3 rows are filled per column, while other rows, and cells whose lookup throws, get
 * placeholder values. Key columns are evaluated by the Layout mapped to that column's key.
 */
package app.tree;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class ValueTableModel extends AbstractTableModel {

  private String[] headers;
  private Map<TreeNode5, Layout> handlers;
  private List<TreeNode5>  columnKeys;
  private JTree tree;

  public int getColumnCount() {
    return 4 + columnKeys.size();
  }

  /**
   * Column 2 carries the tree itself as its value, and every key column holds Decision values.
   */
  public Class getColumnClass(int col) {
    switch (col) {
      case 0: return String.class;
      case 1: return String.class;
      case 2: return JTree.class;
      case 3:  return String.class;
    }
    return Decision.class;
  }

  public String getColumnName(int index) {
    if(index < 4) {
      return headers[index];
    }
    TreeNode5 key = getKeyAt(index);
    return key.getName();
  }

  public int getRowCount() { return tree.getRowCount(); }

  public Object getValueAt(int r, int c) {
    Object row = getRowObject(r);
    try {
      if(row instanceof TreeNode3) {
        return cellValue((TreeNode3) row, c);
      }
    }
    catch(Exception ex) {
      DiagnosticLog.logError(ex,
                             logTag,
                             null,
                             row);
    }
    return placeholderValue(c);
  }

  /**
   * Column 3 shows a description taken from the handlers. A column from 4 on maps to key c minus
   * 4, and that key's handler evaluates the node within the scope of its configured layout.
   */
  private Object cellValue(TreeNode3 node, int column) {
    switch (column) {
      case 0: {
        return node.getStatus().code;
      }
      case 1: {
        return node.getDisplayName();
      }
      case 2: {
        return tree;
      }
      case 3: {
        return this.firstNonEmptyValue(node);
      }
      default: {
        TreeNode5 key = getKeyAt(column);
        Layout handler = handlers.get(key);
        return handler.evaluate(node,
                                   handler.getConfig().getLayout().getScope());
      }
    }
  }

  /**
   * Walks the handlers in map order. When shared strings exist, the first handler's description is
   * returned even if it is empty; otherwise the first non-empty description is returned. The
   * result is an empty string when all descriptions are empty or there are no handlers.
   */
  private String firstNonEmptyValue(TreeNode3 n) {
    String result = "";
    String[] shared = AbstractViewPanel.getSharedStrings();
    Collection<Layout> hs = handlers.values();

    for(Layout h : hs) {
      String v = h.describe(n);
      if(shared != null) {
        return v;
      }
      if(!v.isEmpty()) {
        result = v;
        break;
      }
    }
    return result;
  }

  private Object placeholderValue(int c) {
    switch (c) {
      case 0: {
        return "";
      }
      case 1: {
        return "";
      }
      case 2: {
        return tree;
      }
      case 3: {
        return "";
      }
      default: {
        return Score.ANY;
      }
    }
  }

  /**
   * Key columns start at index 4, so column 5 maps to columnKeys index 1. Fixed columns give a
   * negative index, which, like an index past the end, is caught and gives null.
   */
  public TreeNode5 getKeyAt(int c) {
    try {
      int cIndex = c - 4;
      TreeNode5 key = columnKeys.get(cIndex);
      return key;
    }
    catch(Exception ex) {
      return null;
    }
  }

  /**
   * Returns null for a row index outside the visible rows of the tree.
   */
  public Object getRowObject(int r) {
    TreePath p = tree.getPathForRow(r);
    if(null == p) {
      return null;
    }
    DefaultMutableTreeNode n = (DefaultMutableTreeNode) p.getLastPathComponent();
    Object result = n.getUserObject();
    return result;
  }

  /**
   * The value passed in is not stored; for key columns only a full table refresh is fired.
   */
  public void setValueAt(Object obj, int row, int cindex) {
    TreeNode5 key = getKeyAt(cindex);
    if(null == key) {
      return;
    }
    fireTableDataChanged();
  }

  public Layout getHandlerAt(int columnIndex) {
    TreeNode5 key = getKeyAt(columnIndex);
    Layout result = handlers.get(key);
    return result;
  }

  /**
   * Tag passed to DiagnosticLog when a cell value lookup fails.
   */
  private static final String logTag;
  static {
    char[] cs= "".toCharArray();
    int i = 0;
    int k = 83;
    do {
      if (cs.length == 0) break;
      int x = i % 7;
      int val;
      switch (x) {
         case 0: val = 89;
                 break;
         case 1: val = 19;
                 break;
         case 2: val = 122;
                 break;
         case 3: val = 57;
                 break;
         case 4: val = 87;
                 break;
         case 5: val = 6;
                 break;
         default: val = 84;
                  break;
      }
      int hexValue =  k ^  val;
      cs[i] = (char) (cs[i] ^ hexValue);
      i = i + 1;
    } while (i < cs.length);
    String result = new String(cs).intern();
    logTag = result;
  }
}
