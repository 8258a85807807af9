/*
 * JTree that registers a RootCollapseGuard will-expand listener, a SelectionSync selection
 * listener and a SelectionTreeCellRenderer at construction. expandDepth applies
 * TreeViews.collapseAtDepth either from the model root or from selected nodes. collectLeaves
 * gathers the user objects of leaf nodes in breadth-first order.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class LeafSelectTree extends JTree {

    public LeafSelectTree(TreeNode root) {
        super(root);
        registerListeners();
    }

    private void registerListeners() {
        addTreeWillExpandListener(new RootCollapseGuard());
        addTreeSelectionListener(new SelectionSync(this, null));
        setCellRenderer(new SelectionTreeCellRenderer(this));
    }

    public Set<Object> getLeaves() {
        // Returns the field itself, so callers see its current contents and can change them.
        return leaves;
    }

    public void expandDepth(int i) {
        int[] guard = ExpandingTree.getGuard();
        TreePath[] selectionPaths = getSelectionPaths();
        int[] guard2 = guard;
        // With no selection, whether the array is null or empty, the collapse starts from the
        // model root. Otherwise the last node of each selected path is used as a starting point.
        if (selectionPaths == null || selectionPaths.length == 0) {
            TreeViews.collapseAtDepth(this, (DefaultMutableTreeNode) treeModel.getRoot(), i, null);
            if (guard2 == null) return;
        }
        TreePath[] treePaths = selectionPaths;
        // Every selected path is visited only while getGuard returned null.
        for (TreePath treePath : treePaths) {
            TreeViews.collapseAtDepth(this, (DefaultMutableTreeNode) treePath.getLastPathComponent(), i, null);
            if (guard2 != null) break;
        }
    }

    private List<Object> collectLeaves(DefaultMutableTreeNode root) {
        int[] guard = ExpandingTree.getGuard();
        List<Object> leaves = new ArrayList<>();
        int[] guard2 = guard;
        // Breadth-first order puts shallower leaves before deeper ones, and duplicate user objects
        // are kept because the result is a list.
        Enumeration<?> enumeration = root.breadthFirstEnumeration();
        do {
            if (!enumeration.hasMoreElements())
                return leaves;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
            if (node.isLeaf()) leaves.add(node.getUserObject());
        } while (guard2 == null);
        return leaves;
    }

    private final Set<Object> leaves = new HashSet<>();
}
