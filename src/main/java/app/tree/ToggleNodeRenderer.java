/*
 * Paints nodes whose user object is a ToggleNode as that node's own button, and all other nodes as
 * a shared label with the object's text.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class ToggleNodeRenderer implements TreeCellRenderer {

    private JLabel label;
    final OptionTree owner;

    private ToggleNodeRenderer(OptionTree owner) {
        this.owner = owner;
        label = new JLabel();
    }

    @Override
    public Component getTreeCellRendererComponent(
        JTree tree, Object value, boolean selected, boolean expanded,
        boolean leaf, int row, boolean hasFocus)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        Object obj = node.getUserObject();
        try {
            // Any other user object fails the cast, and the catch falls back to the label.
            ToggleNode cNode = (ToggleNode)obj;
            return cNode.button;
        } catch (Exception ex) {
            label.setText(obj.toString());
            return label;
        }
    }

    /**
     * Package-private route to the private constructor; the tag is ignored.
     */
    ToggleNodeRenderer(OptionTree owner, ToggleRendererTag tag) {
        this(owner);
    }
}
