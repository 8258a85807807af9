/*
 * Collapses tree paths below a given depth by walking the nodes from the stored root in
 * post-order, visiting children before their parent. Each node whose user object is a TreeNode3 is
 * collapsed when it lies deeper than the given depth, reports itself collapsed at that depth, or
 * is not accessible through the given column.
 */
package app.tree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CollapsingTree extends RowSelectTree2 {

    public CollapsingTree(Workspace workspace, DefaultMutableTreeNode root) {
        super(workspace, root);
        this.root = root;
    }

    void collapseBelow(TreeNode5 column, int i) {
        collapseRecursive(column, i, root);
    }

    private void collapseRecursive(TreeNode5 column, int depth, DefaultMutableTreeNode node) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        Enumeration<?> children = node.children();
        // Each pass recurses into one child, and the loop goes on only while getSharedStrings
        // returned null. Once the children run out, the node itself is checked and the method
        // returns.
        do {
            if (!children.hasMoreElements()) {
                Object userObject = node.getUserObject();
                if (userObject instanceof TreeNode3) {
                    TreeNode3 treeNode3 = (TreeNode3) userObject;
                    column.getFieldLink(treeNode3);
                    if (treeNode3.getDepth() > depth || treeNode3.isCollapsedAt(depth)) {
                        TreePath treePath = new TreePath(node.getPath());
                        collapsePath(treePath);
                        if (sharedStrings == null) return;
                    }
                    if (!column.isFieldAccessible(treeNode3)) {
                        TreePath treePath = new TreePath(node.getPath());
                        collapsePath(treePath);
                    }
                }
                return;
            }
            collapseRecursive(column, depth, (DefaultMutableTreeNode) children.nextElement());
        } while (sharedStrings == null);
    }
    private final DefaultMutableTreeNode root;
}
