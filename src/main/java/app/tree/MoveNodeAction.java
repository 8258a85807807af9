/*
 * Moves each selected tree node to the position that TreeNavigator2.parentNextPosition reports,
 * then reselects the moved nodes. actionPerformed clears pendingPaths and walks the selection in
 * reverse order, calling moveNode for each node and refreshing the panel after each successful
 * move. moveNode detaches the node and inserts it at the reported location, but only when the
 * destination node's user object is an Element or TreeNode6. It records the node's new path in
 * pendingPaths, which actionPerformed adds to the tree selection once all nodes are handled.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class MoveNodeAction extends AbstractAction {
    private static final String actionName;

    static {
        // Decodes the encoded action name.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 37;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 90;
                    break;
                case 3:
                    mask = 116;
                    break;
                case 4:
                    mask = 89;
                    break;
                case 5:
                    mask = 80;
                    break;
                default:
                    mask = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (8 ^ mask));
            index++;
        } while (index < chars.length);
        actionName = new String(chars).intern();
    }

    MoveNodeAction(MainWindow treePanel) {
        this.treePanel = treePanel;
        Messages.applyTo(this, actionName);
        // The enabled state is set once, from the panel's read-only flag at construction time, and
        // is not updated afterwards here.
        setEnabled(!MainWindow.isReadOnly(treePanel));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Paths left over from an earlier invocation must be dropped, or they would be reselected
        // again.
        pendingPaths.clear();
        boolean wasMoved = false;
        boolean cont = DataBrowserFrame.isTestMode();
        List<DefaultMutableTreeNode> selectedNodes = MainWindow.selectedNodesOf(treePanel);
        Collections.reverse(selectedNodes);
        for (DefaultMutableTreeNode node : selectedNodes) {   
            wasMoved = moveNode(node);
            // When test mode is on, the action returns after the first node, before any refresh or
            // reselection.
            if (cont) {
                return;
            }
            if (wasMoved) {
                treePanel.refresh();
            }        
        }
        // Now finally select the moved paths.
        for (TreePath path : pendingPaths) {
            // addSelectionPath adds to the existing selection rather than replacing it.
            MainWindow.getTree(treePanel).addSelectionPath(path);
            if (cont) {
                return;
            }
        }
    }
    
    
    private boolean moveNode(DefaultMutableTreeNode node) {
        try {
            // A null location means the node has no next position under its parent, and isMovable
            // rejects it.
            TreeLocation location = TreeNavigator2.parentNextPosition(node);
            if (!isMovable(location)) {
                return false;
            }
            DefaultTreeModel model = (DefaultTreeModel) MainWindow.getTree(treePanel).getModel();
            // Removing first and then inserting makes the model fire a removal event and an
            // insertion event, so tree listeners see both steps.
            model.removeNodeFromParent(node);
            model.insertNodeInto(node, location.node, location.index);
            // The path is built after the insertion, so it points at the node's new location.
            pendingPaths.add(new TreePath(node.getPath()));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean isMovable(TreeLocation location) {
        if (location == null) {
            return false;
        }
        Object destination = location.node.getUserObject();
        return destination instanceof Element || destination instanceof TreeNode6;
    }
    
    
    /**
     * Shared between moveNode, which fills it, and actionPerformed, which clears and consumes it.
     */
    List<TreePath> pendingPaths = new ArrayList<>();
    final MainWindow treePanel;
}
