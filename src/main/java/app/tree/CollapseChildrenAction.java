/*
 * Collapses every child of the parent of each selected node, so the selected node and all its
 * siblings fold up together. With no table, the selection comes from the tree itself. With a
 * table, its selected rows are used as tree rows with the same index, and the table model is then
 * told its data changed so it redraws from the new tree layout. Failures are logged, not thrown.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CollapseChildrenAction extends AbstractAction {
   	private final JTree tree;
   	private final JTable table;
    private static final String actionKey;

 static {
           char[] chars = "".toCharArray();
           for (int i = 0; i < chars.length; i++) {
               chars[i] ^= 90 ^ (i % 7 == 0 ? 36 : i % 7 == 1 ? 88 : i % 7 == 2 ? 62 : i % 7 == 3 ? 95
                       : i % 7 == 4 ? 53 : i % 7 == 5 ? 75 : 49);
           }
            actionKey =  new String(chars).intern();

     }
    public CollapseChildrenAction(JTree tree, JTable table) {
        this.tree = tree;
        this.table = table;

        Messages.register(this,actionKey);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      try{
        // A null table selects tree mode; otherwise the tree's own selection is ignored.
        if (table == null) {
            collapseSelected();
            return;
        }
        collapseSelectedRows();

      }catch(Exception ex){

       AppLog.log(ex);
      }
    }

    private void collapseSelected() {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null) {
            return;
        }
        tree.clearSelection();
        for (TreePath path : paths) {
            collapseSiblings(path);
        }
    }

    private void collapseSelectedRows() {
        int[] rows = table.getSelectedRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        table.clearSelection();
        for (int row : rows) {
            // Table row numbers are used directly as tree row numbers. A row outside the tree
            // yields a null path, which collapseSiblings catches and logs.
            TreePath path = tree.getPathForRow(row);
            collapseSiblings(path);
        }
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
    }

    private void collapseSiblings(TreePath path) {
        try {
            // Example: for a selected path root/a/b this takes node a and collapses each of its
            // children, b included. A root path has no parent, so the resulting exception is
            // logged and nothing collapses.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getParentPath().getLastPathComponent();
            Enumeration iter = node.children();
            while (iter.hasMoreElements()) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) iter.nextElement();
                path = new TreePath(child.getPath());

                tree.collapsePath(path);
            }
        } catch (Exception ex) {
            AppLog.log(ex);
        }
    }
}
