/*
 * Renders FilterTree2 nodes. A node holding a TreeNode5 is shown as a shared check box, ticked
 * when the tree's selected collection, read through FilterTree2.selectedOf, contains it; every
 * other node is shown as a shared label. Both components are recolored on every call before the
 * node is inspected, and any exception during inspection is swallowed so the cell falls back to
 * the label.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class TagCellRenderer implements TreeCellRenderer {
    private final JLabel label;
    private final JCheckBox checkBox;
    final FilterTree2 owner;
    
    TagCellRenderer(FilterTree2 owner) {
        this.owner = owner;
        label = new JLabel();
        label.setOpaque(true);
        label.setBackground(UiTheme.getLightColor());
        label.setForeground(UiTheme.getDarkColor());
        checkBox = new JCheckBox();
        checkBox.setOpaque(true);
        checkBox.setBackground(UiTheme.getLightColor());
        checkBox.setForeground(UiTheme.getDarkColor());
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        applyColors(checkBox, selected);
        applyColors(label, selected);
        try {
            Object obj = ((DefaultMutableTreeNode) value).getUserObject();
            if(obj instanceof TreeNode5) {
                TreeNode5 gtn = (TreeNode5) obj;
                boolean on = FilterTree2.selectedOf(owner).contains(gtn);
                checkBox.setSelected(on);
                checkBox.setText(value.toString());
                return checkBox;
            }
        } catch(Exception e) {
        }
        label.setText(value.toString());
        return label;
    }
    
    /**
     * This renderer keys on Main.isActive(): selected cells keep blue with white text only while
     * it is true. In every other case the cell gets a white background and dark gray text.
     */
    private void applyColors(JComponent component, boolean selected) {
        boolean active = Main.isActive();
        if(selected) {
            component.setBackground(Color.blue);
            component.setForeground(Color.white);
            if(active) {
                return;
            }
        }
        component.setBackground(Color.white);
        component.setForeground(Color.darkGray);
    }
}
