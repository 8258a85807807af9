/*
 * Collapses the parent of each selected node, logging each path with a label first. Like the
 * sibling-collapse action, it reads the tree selection when no table is given. Otherwise it maps
 * the table's selected rows to tree rows by index and refreshes the table model afterwards.
 * Exceptions reaching actionPerformed are logged.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public class CollapseParentAction extends AbstractAction {
    
	private final JTree tree;
   	private final JTable table;
    /**
     * Holds three entries: index 1 names the action at registration, and indexes 0 and 2 label the
     * logged paths. A source with more than three entries would overflow am during class
     * initialisation.
     */
    private static final String[] keys;

 static {
           
     String pk = "";
     String[] am = new String[3];
     int k = 0;
     // each entry is prefixed by its length; the first length is fixed
     for (int p=-1,q='\u001d',o=pk.length(); ; ) {
           if (pk.isEmpty()) break;
           char[] chars = pk.substring(++p,p+q).toCharArray();
           for (int i = 0; i < chars.length; i++) {
               chars[i] ^= 18 ^ (i % 7 == 0 ? 109 : i % 7 == 1 ? 4 : i % 7 == 2 ? 80 : i % 7 == 3 ? 16
                       : i % 7 == 4 ? 95 : i % 7 == 5 ? 71 : 59);          
           }
            am[k++] =  new String(chars).intern();
            
            if ((p+=q)<o) {
               q=pk.charAt(p); 
               continue; 
            }
          break;
    } 
    keys = am;

     }
	
	
    public CollapseParentAction(JTree tree, JTable table) {
        this.tree = tree;
        this.table = table;
        Messages.register(this,keys[1]);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      try{
        if (table == null) {
            collapseSelectedParents();
            return;
        }
        collapseSelectedRowParents();

      }catch(Exception ex){

       AppLog.log(ex);
      }
    }

    private void collapseSelectedParents() {
        TreePath[] paths =tree .getSelectionPaths();
        if (paths == null) {
            return;
        }
        
        tree.clearSelection();
        for (TreePath path : paths) {
          path = path.getParentPath();
          AppLog.printPair(keys[2],path);
          tree.collapsePath(path);
        }
    }

    private void collapseSelectedRowParents() {
        
        int[] rows = table.getSelectedRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        table.clearSelection();
        for (int row : rows) {
            // A row outside the tree gives a null path, so getParentPath throws. The exception
            // stops the loop, skips the table refresh and is logged by actionPerformed.
            TreePath path = tree.getPathForRow(row);
            AppLog.printPair(keys[0],path);
            tree.collapsePath(path.getParentPath());
        }
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
    }

   
}
