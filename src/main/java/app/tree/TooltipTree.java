/*
 * Tree whose tooltip text comes from the user object of the node under the mouse.
 */
package app.tree;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class TooltipTree extends JTree {

  final TreeOwner owner;

  TooltipTree(TreeOwner owner, TreeNode treeRootNode) {
    super(treeRootNode); this.owner = owner;
  }

  /**
   * Any failure is caught and gives null, which means no tooltip. This covers no node at the point
   * and a user object that is not a TooltipSource.
   */
  public String getToolTipText(MouseEvent evt) {
    try {
      TreePath path = getPathForLocation(evt.getX(),
                                         evt.getY());
      DefaultMutableTreeNode result = (DefaultMutableTreeNode)
        path.getLastPathComponent();
      TooltipSource source = (TooltipSource) result.
        getUserObject();
      return source.getTooltip();
    }
    catch(Exception ignore) {
      return null;
    }
  }
}
