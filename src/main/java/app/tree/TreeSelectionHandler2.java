/*
 * Turns clicks in the group tree into toggles of the tree's selected-item collection instead of
 * keeping ordinary path selection. For each path newly added to the selection, the node's user
 * object picks an item set: the whole project gives all items, a group gives its items, a
 * component gives its own items. If the selection already holds every item of that set, the set is
 * removed, otherwise it is added. Afterwards the Swing selection is cleared and the tree
 * repainted, so the collection alone carries the state.
 */
package app.tree;

import java.util.Collection;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeSelectionHandler2 implements TreeSelectionListener {

    final GroupTree tree;

    private TreeSelectionHandler2(GroupTree tree) {
        this.tree = tree;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        int[] guard = TreeNode5.getGuard();
        TreePath[] paths = event.getPaths();
        if (paths == null) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            try {
                if (guard == null) {
                    return;
                }
                // Removed paths are skipped, so clearing the selection below fires an event that
                // this handler ignores instead of toggling again.
                if (!event.isAddedPath(i)) {
                    continue;
                }
                var node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                var userObject = node.getUserObject();
                if (userObject instanceof ProjectModel) {
                    Collection allItems = GroupTree.computeAllItemsOf(tree);
                    // Example: group items {a, b} with {a} selected fails containsAll, so both are
                    // added; clicking the group again then removes both.
                    if (GroupTree.selectedOf(tree).containsAll(allItems)) {
                        GroupTree.selectedOf(tree).removeAll(allItems);
                    } else {
                        GroupTree.selectedOf(tree).addAll(allItems);
                    }
                }
                if (userObject instanceof Element unit) {
                    Collection allItems = GroupTree.groupItemsOf(tree, unit);
                    if (GroupTree.selectedOf(tree).containsAll(allItems)) {
                        GroupTree.selectedOf(tree).removeAll(allItems);
                    } else {
                        GroupTree.selectedOf(tree).addAll(allItems);
                    }
                }
                if (userObject instanceof TreeNode6 tier) {
                    Collection members = GroupTree.itemsOf(tree, tier);
                    if (GroupTree.selectedOf(tree).containsAll(members)) {
                        GroupTree.selectedOf(tree).removeAll(members);
                    } else {
                        GroupTree.selectedOf(tree).addAll(members);
                    }
                }
            } catch (Exception ex) {
                // A failure on one path is logged and the loop goes on with the next path.
                AppLog.printObject(ex);
            }
            if (guard == null) break;
        }
        tree.removeSelectionPaths(tree.getSelectionPaths());
        tree.repaint();
    }
}
