/*
 * Renders ProjectTreeWindow tree cells with the default text and colors, giving TreeNode5 nodes
 * the play icon and ModuleTree nodes no icon. Every other node keeps the icon the default renderer
 * picked for its leaf, open or closed state.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class NodeIconRenderer extends DefaultTreeCellRenderer
{
    final ProjectTreeWindow owner;

    NodeIconRenderer(ProjectTreeWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        int flag = AbstractItem.getFlag();
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Values that are not DefaultMutableTreeNode keep the default icon as well.
        if ((value instanceof DefaultMutableTreeNode))
        {
            Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
            if ((userObject instanceof TreeNode5))
            {
                setIcon(Icons.getPlayIcon());
                if (flag != 0)
                    return this;
            }
            if ((userObject instanceof ModuleTree))
                setIcon(null);
        }
        return this;
    }
}
