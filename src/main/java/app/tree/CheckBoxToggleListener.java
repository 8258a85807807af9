/*
 * Turns a click on a tree row into a toggle of the check box stored as that row's node user
 * object. For each path newly added to the selection, an enabled check box flips its state, and
 * the path is then removed from the owning dialog's tree selection. A failure on one path is
 * swallowed so the remaining paths are still processed.
 */
package app.tree;

import javax.swing.JCheckBox;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class CheckBoxToggleListener
implements TreeSelectionListener {
    final SelectionDialog owner;

    private CheckBoxToggleListener(SelectionDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        boolean excFlag = WindowUtils.getFlag();
        TreePath[] paths = e.getPaths();
        if (paths == null) {
            return;
        }
        int i = 0;
        while (i < paths.length) {
            try {
                if (e.isAddedPath(i)) {
                    Object checkObj = ((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
                    if (checkObj instanceof JCheckBox) {
                        JCheckBox box = (JCheckBox)checkObj;
                        if (box.isEnabled()) {
                            box.setSelected(!box.isSelected());
                        }
                    }
                    // Clearing the selection keeps the row unselected, so clicking it again is a
                    // fresh selection that fires this listener and toggles the box back.
                    SelectionDialog.getTree(this.owner).removeSelectionPath(paths[i]);
                    SelectionDialog.getTree(this.owner).repaint();
                }
            }
            catch (Exception ignored) {
                // a path that fails does not stop the others
            }
            ++i;
            if (excFlag) {
                break;
            }
        }
    }

    /**
     * Delegates to the private constructor; the second argument is ignored.
     */
    CheckBoxToggleListener(SelectionDialog dialog, ScrollPane4 unused) {
        this(dialog);
    }
}
