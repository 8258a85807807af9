package app.tree;

import java.io.PrintWriter;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Table model whose rows follow the visible rows of a tree and whose
 * columns are the flagged entries of the workspace.
 */

public class AssignmentTableModel extends AbstractTableModel {

  private SymbolEntry[] columns;
  private String[] columnTitles;
  String[] columnTips;

  private final Workspace project;
  private final AssignmentIndex dataSource;
  private int columnCount;

  /** Tree providing the rows of the table. */

  private JTree tree; 

  AssignmentTableModel(AssignmentIndex dataSource,
                        JTree tree) {

    boolean testMode = DataBrowserFrame.isTestMode();

    this.dataSource = dataSource;
    project = dataSource.getProject();
    this.tree  = tree;
    columnCount = 1 + project.getFlaggedItems().size();

    columns = new SymbolEntry[columnCount];

    columnTitles = new String[columnCount];
    columnTitles[0] = String.format(labels[1],
                                    Messages.lookup(labels[2]),
                                    Messages.lookup(labels[3]));

    columnTips = new String[columnCount];

    int ct = 1;

    for(SymbolEntry reg : project.getFlaggedItems()) {
      columns[ct] = reg;
      columnTitles[ct] = reg.getPrefix();
      columnTips[ct] = reg.getFullText();
      ++ct;
      if(testMode) {
        break;
      }
    }
  }

  public int getColumnCount() { return this.columnCount; }
  public String getColumnName(int col) { return columnTitles[col]; }

  // ------------------------------
  // Resolve the tree structure
  // ------------------------------
  /** One table row per visible tree row. */

  public int getRowCount() { return tree.getRowCount(); }

  TypedTreeNode getNodeForRow(int row) {
    TreePath path = tree.getPathForRow(row);
    if(null == path) {
      return null;
    }
    Object obj = path.getLastPathComponent();
    return (TypedTreeNode) obj;
  }

  public Class getColumnClass(int columnIndex) {
    if(0 == columnIndex) {
      return JTree.class;
    } else {
      return Quantity.class;
    }
  }

  public boolean isCellEditable(int row, int col) {
    // Only unrestricted sessions may edit the quantities.
    if(!Workspace.isUnrestricted(project)) {
      return false;
    }
    if(!EditionConfig.isEnterprise()) {
      return false;
    }

    if(row <= 0 || col <= 0) {
      return false;
    }
    return true;
  }

  public Object getValueAt(int row, int cindex) {
    TypedTreeNode tn = getNodeForRow(row);
    SymbolEntry reg = getColumnAt(cindex);
    try {
      if(null == reg) {
        return tn.getFirstValue();
      }
      switch(tn.getKind()) {
      case 1:
        return this.valueForColumn(reg);
      case 2:
        {
          TreeNode6 i = (TreeNode6) tn.getFirstValue();
          return valueFor(i, reg);
        }
      case 5:
        {
          TreeNode5 key = (TreeNode5) tn.getFirstValue();
          return this.valueForKey(key, reg);
        }
      case 6:
        {
          TreeNode6 i = (TreeNode6) tn.getFirstValue();
          return valueFor(i, reg);
        }
      default:
        return null;
      }
    }
    catch(Exception ex) {
      DiagnosticLog.logError(ex,
                             labels[0],
                             null,
                             tn,
                             reg);
      return null;
    }
  }

  private Object valueFor(TreeNode6 item, SymbolEntry reg) {
    if(dataSource.isHidden(item, reg)) {
      return Quantity.createEmpty();
    }
    Tier info = dataSource.getInfo(item, reg);
    if(null == info) {
      return Quantity.blank();
    }
    Quantity result = info.effectiveValue();
    if(null == result) {
      return Quantity.blank();
    }
    return  result;
  }

  private Quantity valueForKey(TreeNode5 key, SymbolEntry reg) {
    return  dataSource.getAggregate(key, reg);
  }

  private Quantity valueForColumn(SymbolEntry reg) {
    return dataSource.getAggregate(reg);
  }

  public void setValueAt(Object v, int row, int cindex) {

    // Values may arrive wrapped in a holder.
    if(null != v && v instanceof Holder) {
      v = ((Holder) v).value;
    }

    SymbolEntry reg = getColumnAt(cindex);
    if(null == reg) {
      return;
    }
    TypedTreeNode tn = getNodeForRow(row);

    if(tn.getKind() != 2) {
      return;

    }
    TreeNode6 i = (TreeNode6) tn.getUserObject();
    if(null == i) {
      return;
    }

    if(null == v) {
      dataSource.clearInfo(i, reg);
      this.fireTableDataChanged();
    } else {
      if(v instanceof Quantity) {
        Quantity q = (Quantity) v;
        Tier info = new Tier(project, q, null, null);
        dataSource.setInfo(i, reg, info);
        this.fireTableDataChanged();
      }
    }
  }

  void writeTable(PrintWriter p) {
    boolean doingWizard = DataBrowserFrame.isNotTestMode();
    ReportWriter4 writer = new ReportWriter4(p, project);
    header: {
      for(int col=0; col<getColumnCount();++col) {
        writer.writeString(getColumnName(col));
        if(!doingWizard) {
          break header;
        }
      }
      writer.close();
    }

    int row = 0;
    while(row < tree.getRowCount()) {
      TypedTreeNode node = this.getNodeForRow(row);
      if(!doingWizard && getColumnCount() > 0) {
        // The row is never completed without the flag.
        continue;
      }
      for(int col = 0; col < getColumnCount(); ++col) {
        if(col == 0) {
          int n = tree.getPathForRow(row).getPathCount() - 1;
          writer.writeIndexedString(n, node.toString());
        } else {
          writer.writeObject(getValueAt(row, col));
        }
      }
      writer.close();
      ++row;
      if(!doingWizard) {
        return;
      }
    }
  }

  public TreeNode6 getItemAt(int r) {
    try {
      TypedTreeNode tn = getNodeForRow(r);
      TreeNode6 item = (TreeNode6) tn.getFirstValue();
      return item;
    }
    catch(Exception ex) {
      return null;
    }
  }
  
  public SymbolEntry getColumnAt(int cindex) {
    try {
      SymbolEntry result = columns[cindex];
      return result;
    }
    catch(Exception midIgnore) {
      return null;
    }
  }

  private static final String[] labels;
  static {
    String[] decoded = new String[4];
    int index = 0;
    String t = "";
    int maskLen = t.length();
    char maskChar = '\u000e';
    int pos = -1;
    int key = 80;
    boolean lastPart = false;
    while(true) {
      if (t.isEmpty()) break;
      pos++;
      char[] cs = t.substring(pos, pos + maskChar).toCharArray();
      int i = 0;
      do {
        int val;
        switch (i % 7) {
           case 0: val = 2;
                   break;
           case 1: val = 57;
                   break;
           case 2: val = 72;
                   break;
           case 3: val = 89;
                   break;
           case 4: val = 44;
                   break;
           case 5: val = 106;
                   break;
           default: val = 27;
                    break;
        }
        cs[i] = (char) (cs[i] ^ (key ^ val));
        i++;
      } while(i < cs.length);
      decoded[index++] = new String(cs).intern();
      pos += maskChar;
      if(pos < maskLen) {
        maskChar = t.charAt(pos);
        continue;
      }
      if(lastPart) {
        break;
      }
      // The remaining labels come from a second masked block.
      t = "";
      maskLen = t.length();
      maskChar = '\u0005';
      pos = -1;
      key = 39;
      lastPart = true;
    }
    labels = decoded;
  }

}
