package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree selection listener that only changes the selected node of the tree.
 */
class ItemSelectionListener implements TreeSelectionListener {

  final ItemTreePanel2 owner;

  private ItemSelectionListener(ItemTreePanel2 owner) {
    this.owner = owner;
  }

  ItemSelectionListener(ItemTreePanel2 owner, EmptyHolder marker) {
    this(owner);
  }

  @Override
  public void valueChanged(TreeSelectionEvent event) {
    boolean active = WindowUtils.isActive();

    // Cycling through the elements of the tree path array.
    TreePath[] paths = event.getPaths();
    if (paths == null) {
      return;
    }
    int i = 0;
    while (i < paths.length) {
      // An added node becomes the selected item of the panel.
      try {
        if (!active) {
          return;
        }
        if (event.isAddedPath(i)) {
          Object node0 = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
          if (node0 instanceof TreeNode5) {
            ItemTreePanel2.setSelected(this.owner, (TreeNode5) node0);
          }
        }
      } catch (Exception ex) {
        AppLog.printError(ex);
      }
      i++;
      if (!active) {
        break;
      }
    }
    // Deselect the paths, so we don't retrigger this event.
    ItemTreePanel2.getTree(this.owner).removeSelectionPaths(ItemTreePanel2.getTree(this.owner).getSelectionPaths());
    ItemTreePanel2.getTree(this.owner).repaint();
  }

}
