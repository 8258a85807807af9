/*
 * Renders each tree cell as a Badge that shows the node's check state next to its text. The check
 * state comes from ItemSelectionTree.stateOfNode for the owning tree. If the value is not a
 * DefaultMutableTreeNode, or the state lookup throws, a plain label with the value's text is
 * returned. The same two components are reused for every cell, so each call has to restyle them
 * before returning.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class TreeNodeRenderer implements TreeCellRenderer {
    private final JLabel textLabel;
    private final Badge nodePanel;
    final ItemSelectionTree tree;

    /**
     * The theme colours set here are replaced by styleComponent on the first render.
     */
    TreeNodeRenderer(ItemSelectionTree tree) {
        this.tree = tree;
        textLabel = new JLabel();
        textLabel.setOpaque(true);
        textLabel.setBackground(UiTheme.getLightColor());
        textLabel.setForeground(UiTheme.getDarkColor());

        nodePanel = new Badge();
        nodePanel.setOpaque(true);
        nodePanel.setBackground(UiTheme.getLightColor());
        nodePanel.setForeground(UiTheme.getDarkColor());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean isExpanded,
                                                  boolean isLeaf,
                                                  int row,
                                                  boolean isFocused) {
        // Both components are styled on every call because either one may be returned for this
        // cell.
        styleComponent(nodePanel, isSelected);
        styleComponent(textLabel, isSelected);
        try {
            // The cast throws for values that are not DefaultMutableTreeNode, which sends them to
            // the plain-label fallback.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Mode2 checkState = ItemSelectionTree.stateOfNode(this.tree, node);
            return renderEntry(checkState, value.toString());
        } catch (Exception ex) {
            textLabel.setText(value.toString());
            return textLabel;
        }
    }

    /**
     * Selected cells get white text on blue; unselected cells get dark gray text on white.
     */
    private void styleComponent(JComponent comp, boolean selected) {
        boolean hc = WindowUtils.isHighContrast();
        if( selected ) {
            comp.setBackground(Color.blue);
            comp.setForeground(Color.white);
            if( !hc ) return;
        }
        comp.setBackground(Color.white);
        comp.setForeground(Color.darkGray);
    }

    /**
     * Sets the badge's mode and text and returns the shared badge instance.
     */
    Component renderEntry(Mode2 checkedState, String label) {
        nodePanel.setMode(checkedState);
        nodePanel.setText(label);
        return nodePanel;
    }
}
