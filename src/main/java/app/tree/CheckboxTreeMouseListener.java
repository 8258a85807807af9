package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Handles mouse clicks on a checkbox tree.  Toggles the clicked row's button and, when the
 * clicked row is of kind 0, enables or disables its kind-2 child rows according to the new
 * selection state.
 * 
 * @see MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
 */
class CheckboxTreeMouseListener extends MouseAdapter
{
	private final JTree tree;
	
	CheckboxTreeMouseListener(JTree tree) {
		this.tree = tree;
	}
	
	public void mouseClicked(MouseEvent e) {
		// Read once per click, so every child handled in this click sees the same state.
		boolean checkboxTreeChildrenEnabled = WindowUtils.isActive();

        try {
            TreePath treeselection = tree.getPathForLocation(e.getX(), e.getY());
            DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) treeselection.getLastPathComponent();

            ToggleRow selToggleRow = (ToggleRow) selNode.getUserObject();
            
            // toggle the node
            selToggleRow.toggle.setSelected(!selToggleRow.toggle.isSelected());

            if (ToggleRow.getIndex(selToggleRow) == 0)
            {
                // loop through child nodes and update disabled/enabled status
                for (int i = 0; i < selNode.getChildCount(); i++)
                {
                	try {
	                    ToggleRow childToggleRow = 
	                    	(ToggleRow) ((DefaultMutableTreeNode) selNode.getChildAt(i)).getUserObject();
	                    
	                    
	                    // When inactive, the click ends here after the toggle, and no child is
	                    // changed.
	                    if (!checkboxTreeChildrenEnabled) {
	                    	return;
	                    }
	                    
	                    if (ToggleRow.getIndex(childToggleRow) == 2) {
	                    	// Runs after the toggle, so kind-2 children follow the parent's new
	                    	// state: checked enables them, unchecked disables them.
	                    	childToggleRow.toggle.setEnabled(selToggleRow.toggle.isSelected());
	                    }
                	} catch (Exception se) {
                		// a child that is not a ToggleRow, or fails to update, is skipped
                	}
                	
                	// Reached with the flag false only when the cast threw before the return, so
                	// the loop still stops.
                	if (!checkboxTreeChildrenEnabled) {
                		break;
                	}
                }
            }
        } catch (Exception se) {
        	// a click outside any row, or on a row that is not a ToggleRow, is ignored
        } catch (Throwable t) {
        	// Repaints before rethrowing, so the toggled row is redrawn even when an error
        	// escapes.
        	tree.repaint();
        	throw t;
        }
        tree.repaint();
	}
}
