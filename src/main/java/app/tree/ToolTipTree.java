/*
 * Gives each tree node its own tooltip. For the row under the mouse, a TreeNode6 user object is
 * passed to tooltipFor on the owner panel's selection. Any other location or node type yields
 * null, which Swing treats as no tooltip.
 */
package app.tree;

import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class ToolTipTree extends ExpandingTree {

    ToolTipTree(NodeTreePanel nodeTreePanel, Workspace model, DefaultMutableTreeNode root) {
        super(model, root);
        this.owner = nodeTreePanel;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        int rowForLocation = getRowForLocation(x, y);
        // The row check comes first, so points outside any row return before a path is looked up.
        if (rowForLocation == -1) return null;
        TreePath pathForLocation = getPathForLocation(x, y);
        if (pathForLocation == null) return null;
        DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) pathForLocation.getLastPathComponent();
        Object userObject = lastPathComponent.getUserObject();
        if (userObject instanceof TreeNode6) {
            TreeNode6 item = (TreeNode6) userObject;
            return NodeTreePanel.getSelection(owner).tooltipFor(item);
        }
        return null;
    }
    final NodeTreePanel owner;
}
