/*
 * Supplies the component the tree paints for each node: the node's own checkbox or radio button
 * when it holds one, otherwise one shared label showing the node's text.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

// Renders nodes that are not checkboxes or radiobuttons as labels
class LabelCellRenderer implements TreeCellRenderer {

    private final JLabel label;

    LabelCellRenderer() {
        label = new JLabel();
        label.setOpaque(true);
        // Colors are set once and the selected and hasFocus flags are ignored, so selected rows
        // look the same as others.
        label.setBackground(UiTheme.getLightColor());
        label.setForeground(UiTheme.getDarkColor());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        try {
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (userObject instanceof JCheckBox) {
                return (JCheckBox) userObject;
            }
            if (userObject instanceof JRadioButton) {
                return (JRadioButton) userObject;
            }
        } catch (Exception ignored) {}
        label.setText(value.toString());
        return label;
    }
}
