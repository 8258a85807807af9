package app.tree;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Toggles check boxes and radio buttons held by tree nodes when their node
 * is selected in the tree of a SelectionPanel.
 *
 * <ul>
 * <li>An enabled JCheckBox node has its selected state inverted.</li>
 * <li>An enabled JRadioButton node is selected.</li>
 * <li>Afterwards the node's path is removed from the tree selection and the
 * tree is repainted.</li>
 * </ul>
 */
class TreeSelectionToggler implements TreeSelectionListener {

  final SelectionPanel tree;

  TreeSelectionToggler(SelectionPanel tree) {
    this.tree = tree;
  }

  public void valueChanged(TreeSelectionEvent event) {

    final boolean compact = WindowUtils.isCompact();

    TreePath paths[] = event.getPaths();
    if (paths == null) return;

    for (int i = 0; i < paths.length; i++) {

      try {
        if (event.isAddedPath(i)) {

          DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
          Object checkbox = node.getUserObject();

          if (checkbox instanceof JCheckBox) {
            JCheckBox button = (JCheckBox) checkbox;

            //Disabled check boxes keep their state
            if (button.isEnabled()) {
              //Toggling already existing checkbox
              boolean selected = !button.isSelected();
              button.setSelected(selected);
            }
          }

          if (checkbox instanceof JRadioButton) {
            JRadioButton radio = (JRadioButton) checkbox;

            //Disabled radio buttons keep their state
            if (radio.isEnabled()) {
              radio.setSelected(true);
            }
          }

          //Clearing the tree selection so the node does not stay highlighted
          SelectionPanel.getTree(tree).removeSelectionPath(paths[i]);
          SelectionPanel.getTree(tree).repaint();
        }

      } catch (Exception ignored) {

      }
      if (!compact) break;
    }
  }

}
