/*
 * Draws ProjectWindow tree cells with the default text and colors but its own icon. Every cell
 * starts with no icon, and a node whose user object is a TreeNode5 or NodeWrapper gets the play
 * icon.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class ClearIconRenderer extends DefaultTreeCellRenderer
{
    final ProjectWindow owner;

    ClearIconRenderer(ProjectWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // The icon is cleared on every call because the one renderer component is reused for all
        // cells, so values of any other kind, including non-DefaultMutableTreeNode values, show no
        // icon.
        setIcon(null);
        if ((value instanceof DefaultMutableTreeNode))
        {
            Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
            if ((userObject instanceof TreeNode5))
                setIcon(Icons.getPlayIcon());
            if ((userObject instanceof NodeWrapper))
                setIcon(Icons.getPlayIcon());
        }
        return this;
    }
}
