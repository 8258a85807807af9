/*
 * Selects and collapses tree nodes whose user objects meet a two-item rule, then tells the table
 * model its data changed. refreshSelected clears the selection and starts from the selected paths
 * or, if none, from the node at row zero. It hands each start node to refreshNode, which recurses
 * through the children. The workspace's connections object looks up a parent's matching child.
 */
package app.tree;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SelectionRefresher2
{
  private final FeatureFlags store;
  private final JTree tree;
  private final AbstractTableModel tableModel;

  public SelectionRefresher2(
      Workspace workspace,
      JTree tree,
      AbstractTableModel tableModel)
    {
      store = workspace.getConnections();
      this.tree = tree;
      this.tableModel = tableModel;
    }

  /**
   * Needs a tree with at least one row, because row zero's path is used without a null check when
   * nothing is selected. When isActive is true, only the first selected path is refreshed and the
   * method returns before firing the table change.
   */
  public void refreshSelected(
      boolean expand,
      Layout layout,
      TreeNode4 attr)
    {
      tree.clearSelection();
      boolean active = WindowUtils.isActive();

      TreePath[] selectionPaths = tree.getSelectionPaths();
      if (selectionPaths == null || selectionPaths.length == 0)
        {
          DefaultMutableTreeNode left = (DefaultMutableTreeNode) tree
              .getPathForRow(0)
              .getLastPathComponent();
          refreshNode(left, expand, layout, attr);
          if (!active)
            {
              tableModel.fireTableDataChanged();
              return;
            }
        }

      TreePath[] paths = selectionPaths;
      for (TreePath path : paths)
        {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
              .getLastPathComponent();
          refreshNode(node, expand, layout, attr);
          if (active)
            return;
        }
      tableModel.fireTableDataChanged();
    }

  private void refreshNode(
      DefaultMutableTreeNode node,
      boolean expand,
      Layout layout,
      TreeNode4 attr)
    {
      boolean active = WindowUtils.isActive();
      Object userObject = node.getUserObject();

      if (userObject instanceof TreeNode3)
        {
          TreeNode3 item = (TreeNode3) userObject;
          // A null status returns before the child loop, so this node's whole subtree is left
          // unvisited.
          if (layout.statusOf(item) == null)
            return;

          if (expand && item.countItems() == 2)
            {
              TreePath path = new TreePath(node.getPath());
              tree.collapsePath(path);
              tree.addSelectionPath(path);
            }
          TreeNode3 parent = item.getParent();

          // When not expanding, a child of a two-item parent is selected only if the root's access
          // check on that parent is not 1 and the lookup for parent, root and attribute returns
          // this same item.
          if (!expand && parent != null && parent.countItems() == 2)
            {
              TreeNode5 group = layout.getRoot();
              if (layout.getRoot()
                  .checkFieldAccess(parent, attr) != 1)
                {
                  TreeNode3 match = store.lookup(
                      parent,
                      group,
                      attr);

                  if (item == match)
                    {
                      TreePath path = new TreePath(
                          node.getPath());
                      tree.collapsePath(path);
                      tree.addSelectionPath(path);
                    }
                }
            }
        }

      int childCount = node.getChildCount();
      // While isActive is true, only the first child is descended into.
      for (int i = 0; i < childCount; i++)
        {
          refreshNode((DefaultMutableTreeNode) node.getChildAt(i),
              expand, layout, attr);
          if (active)
            break;
        }
    }
}
