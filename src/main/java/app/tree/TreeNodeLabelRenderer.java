/*
 * Renders tree cells by returning the JCheckBox or JRadioButton held as a node's user object, so
 * the control itself is drawn. Any other value is shown in one shared label.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * TreeNodeLabelRenderer shows check box and radio button user objects of tree
 * nodes directly and renders every other node as a text label.
 */
class TreeNodeLabelRenderer implements TreeCellRenderer {

  private final JLabel label;

  TreeNodeLabelRenderer() {

    label = new JLabel();
    label.setOpaque(true);
    label.setBackground(UiTheme.getLightColor());
    label.setForeground(UiTheme.getDarkColor());
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                boolean expanded, boolean leaf, int row,
                                                boolean hasFocus) {

    // A value that is not a DefaultMutableTreeNode throws ClassCastException here, which is caught
    // and falls back to the label.
    try {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      Object userObject = node.getUserObject();
      if (userObject instanceof JCheckBox) return (JCheckBox) userObject;
      if (userObject instanceof JRadioButton) return (JRadioButton) userObject;
    } catch (Exception ignored) {}

    // The same label is reused for every cell, so its text is overwritten on each call, and its
    // colors stay fixed whatever the selection or focus.
    label.setText(value.toString());
    return label;
  }
}
