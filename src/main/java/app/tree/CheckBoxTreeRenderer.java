/*
 * Lets tree rows whose user object is a JCheckBox or JRadioButton paint as that component itself,
 * so the tree shows each button's current state. Any other value, including one that is not a
 * DefaultMutableTreeNode, falls back to a single shared opaque label coloured from UiTheme.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class CheckBoxTreeRenderer
implements TreeCellRenderer {
    private final JLabel label = new JLabel();

    CheckBoxTreeRenderer() {
        this.label.setOpaque(true);
        this.label.setBackground(UiTheme.getLightColor());
        this.label.setForeground(UiTheme.getDarkColor());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        try {
            Object obj = ((DefaultMutableTreeNode)value).getUserObject();
            if (obj instanceof JCheckBox) {
                return (JCheckBox)obj;
            }
            if (obj instanceof JRadioButton) {
                return (JRadioButton)obj;
            }
        }
        catch (Exception exception) {
            // fall back to the plain label
        }
        // The same label serves every non-button row, so its text is reset on each call.
        this.label.setText(value.toString());
        return this.label;
    }
}
