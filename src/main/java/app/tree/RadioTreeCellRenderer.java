/*
 * Draws each cell of an item tree with one of two shared components: a radio-button menu item for
 * nodes holding a TreeNode5, checked when it equals the selection of the owning ItemTreePanel2,
 * and a label for all other nodes. Each call recolors both components from the selected flag
 * before choosing.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders tree nodes, showing selectable items as radio buttons.
 */
class RadioTreeCellRenderer implements TreeCellRenderer {

  private final JLabel label;
  private final JRadioButtonMenuItem menuItem;
  final ItemTreePanel2 owner;

  RadioTreeCellRenderer(ItemTreePanel2 owner) {
    this.owner = owner;
    this.label = new JLabel();
    this.label.setOpaque(true);
    this.label.setBackground(UiTheme.getLightColor());
    this.label.setForeground(UiTheme.getDarkColor());
    this.menuItem = new JRadioButtonMenuItem();
    this.menuItem.setOpaque(true);
    this.menuItem.setBackground(UiTheme.getLightColor());
    this.menuItem.setForeground(UiTheme.getDarkColor());
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Either component may be returned, and Swing reuses them for every cell, so both get this
    // cell's colors.
    applyHighlight(this.menuItem, selected);
    applyHighlight(this.label, selected);
    // A value that is not a DefaultMutableTreeNode makes this cast throw, and the cell falls back
    // to the label.
    try {
      final var userObject = ((DefaultMutableTreeNode) value).getUserObject();
      if (userObject instanceof TreeNode5) {
        final var item = (TreeNode5) userObject;
        this.menuItem.setSelected(item.equals(ItemTreePanel2.getSelected(this.owner)));
        this.menuItem.setText(value.toString());
        return this.menuItem;
      }
    } catch (final Exception ignored) {
    }
    this.label.setText(value.toString());
    return this.label;
  }

  /**
   * Colors the cell components.
   *
   * @param component a component to color
   * @param selected  indicator of selection
   */
  private void applyHighlight(JComponent component, boolean selected) {
    boolean enabled = WindowUtils.isEnabled();
    // The selected colors are kept only while WindowUtils.isEnabled() is false; when it is true
    // they are overwritten by white and dark gray below.
    if (selected) {
      component.setBackground(Color.blue);
      component.setForeground(Color.white);
      if (!enabled) {
        return;
      }
    }
    component.setBackground(Color.white);
    component.setForeground(Color.darkGray);
  }

}
