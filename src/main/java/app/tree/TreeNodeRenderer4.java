/*
 * Renders JTree cells for a SelectionTree, reusing one Badge for NameNode2 user objects and one
 * JLabel for everything else. The badge's mode shows whether the owner's source selects the item
 * fully, partially or not at all.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class TreeNodeRenderer4 implements TreeCellRenderer {
    final SelectionTree owner;
    private final JLabel l;
    private final Badge badge;

    TreeNodeRenderer4(SelectionTree st) {
        owner = st;
        l = new JLabel();
        l.setOpaque(true);
        l.setBackground(UiTheme.getLightColor());
        l.setForeground(UiTheme.getDarkColor());

        badge = new Badge();
        badge.setOpaque(true);
        badge.setBackground(UiTheme.getLightColor());
        badge.setForeground(UiTheme.getDarkColor());
    }

    /**
     * Colors are reset on both components before one is chosen, because the same instances are
     * returned for every cell. Any failure while reading the node, such as a value that is not a
     * DefaultMutableTreeNode, falls back to the label showing value.toString().
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        setColors(badge, selected);
        setColors(l, selected);

        try {
            DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) value;
            Object uo = node.getUserObject();
            if (uo != null && uo instanceof NameNode2) {
                NameNode2 item = (NameNode2) uo;
                badge.setMode(iconFor(item));
                badge.setText(item.getCloseTag());
                return badge;
            }
        } catch (Exception e) {
        }
        l.setText(value.toString());
        return l;
    }

    /**
     * Selection colors stay only when ModuleResolver.getFlags() is nonzero; otherwise every cell,
     * selected or not, ends white on dark gray, which overrides the UiTheme colors set in the
     * constructor.
     */
    private void setColors(JComponent comp, boolean selected) {
        int flags = ModuleResolver.getFlags();
        if (selected) {
            comp.setBackground(Color.blue);
            comp.setForeground(Color.white);
            if (flags != 0) {
                return;
            }
        }
        comp.setBackground(Color.white);
        comp.setForeground(Color.darkGray);
    }

    /**
     * Full selection is checked before partial, so an item that is both shows Mode2.Y.
     */
    private Mode2 iconFor(NameNode2 item) {
        if (SelectionTree.getSource(owner).selectNode(item))
            return Mode2.Y;
        if (SelectionTree.getSource(owner).isPartial(item))
            return Mode2.H;
        return Mode2.N;
    }
}
