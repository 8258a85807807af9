package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree selection listener that only changes the selected node of the tree.
 */
class NodeSelectionListener implements TreeSelectionListener {

  final ItemTreePanel owner;

  private NodeSelectionListener(ItemTreePanel owner) {
    this.owner = owner;
  }

  NodeSelectionListener(ItemTreePanel owner, ItemTreePanelAccess marker) {
    this(owner);
  }

  @Override
  public void valueChanged(TreeSelectionEvent event) {
    boolean enabled = WindowUtils.isEnabled();

    // Cycling through the elements of the tree path array.
    TreePath[] paths = event.getPaths();
    if (paths == null) {
      return;
    }
    int i = 0;
    while (i < paths.length) {
      // An added node becomes the selected attribute of the panel.
      try {
        if (enabled) {
          return;
        }
        if (event.isAddedPath(i)) {
          Object node0 = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
          if (node0 instanceof TreeNode4) {
            ItemTreePanel.setSelected(owner, (TreeNode4) node0);
          }
        }
      } catch (Exception ex) {
        AppLog.printError(ex);
      }
      i++;
      if (enabled) {
        break;
      }
    }
    // Deselect the paths, so we don't retrigger this event.
    ItemTreePanel.getTree(owner).removeSelectionPaths(ItemTreePanel.getTree(owner).getSelectionPaths());
    ItemTreePanel.getTree(owner).repaint();
  }

}
