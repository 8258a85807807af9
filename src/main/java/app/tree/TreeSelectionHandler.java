/*
 * Treats a selection in the tree as a check toggle rather than a lasting selection. For each newly
 * added path, all leaf items under the node are added to the tree's selected set unless the node's
 * state is already Y, in which case they are removed. After that the tree's own selection is
 * cleared and the tree repainted, so the same node can be clicked again to toggle it. Leaf user
 * objects are cast to AbstractItem when added.
 */
package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeSelectionHandler implements TreeSelectionListener {
    final ItemSelectionTree tree;

    private TreeSelectionHandler(ItemSelectionTree tree) {
        this.tree = tree;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        boolean compact = WindowUtils.isCompact();
        TreePath[] paths = event.getPaths();
        // The method returns early when the event carries no paths.
        if (paths == null) return;
        for( int i = 0; i < paths.length; i++ ) {
            if( !compact ) return;
            // Only paths added by this event are handled; paths that were only deselected are
            // skipped.
            if (event.isAddedPath(i)) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                Mode2 state = ItemSelectionTree.stateOfNode(tree, node);
                // A node already in state Y is cleared, and any other state is set, so a partly
                // checked node becomes fully checked.
                setSubtreeSelected(node, state != Mode2.Y);
            }
            if( !compact ) break;
        }
        tree.removeSelectionPaths(tree.getSelectionPaths());
        tree.repaint();
    }

    /**
     * Walks the subtree depth-first. Only leaves hold items, and the flag decides whether each
     * leaf's user object is added to the selected set or removed from it.
     */
    private void setSubtreeSelected(DefaultMutableTreeNode node, boolean flag) {
        boolean compact = WindowUtils.isCompact();
        if (node.getChildCount() == 0) {
            Object data = node.getUserObject();
            if( flag ) {
                ItemSelectionTree.selectedOf(tree).add((AbstractItem) data);
                if( compact ) return;
                ItemSelectionTree.selectedOf(tree).remove(data);
            }
            else ItemSelectionTree.selectedOf(tree).remove(data);
            if( compact ) return;
        }
        for( int i = 0, n = node.getChildCount(); i < n; i++ ) {
            setSubtreeSelected((DefaultMutableTreeNode) node.getChildAt(i), flag);
            if( !compact ) break;
        }
    }

    /**
     * Package-level constructor that calls the private one; the ConstructorTag argument is not
     * used.
     */
    TreeSelectionHandler(ItemSelectionTree tree, ConstructorTag marker) {
        this(tree);
    }
}
