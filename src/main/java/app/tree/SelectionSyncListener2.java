package app.tree;

import java.util.Collection;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Selection listener for a {@link RoleTree}.
 *
 * Toggles the selected items for newly selected rows and then clears the
 * tree's own selection.
 */
class SelectionSyncListener2 implements TreeSelectionListener {
    /**
     * Tree whose selected-items set is updated.
     */
    final RoleTree tree;

    /**
     * @param tree2 tree that owns the selected-items set
     */
    private SelectionSyncListener2(RoleTree tree2) {
        this.tree = tree2;
    }

    /**
     * Toggles the selection set for newly added rows and removes all Swing
     * selection rows afterward.
     *
     * @param treeSelectionEvent tree-selection notification supplied by Swing
     */
    @Override
    public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
        int[] guard = TreeNode5.getGuard();
        // The event lists removed paths as well as added ones. Only added paths toggle the
        // selection.
        TreePath[] paths = treeSelectionEvent.getPaths();
        if (paths == null) {
            return;
        }
        int i = 0;
        while (i < paths.length) {
            try {
                if (guard == null) {
                    return;
                }
                // Removal events are skipped, including the one fired by clearing the selection at
                // the end. If they were not skipped, that clearing would toggle rows back.
                if (treeSelectionEvent.isAddedPath(i)) {
                    Object userObject = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
                    if (userObject instanceof Workspace) {
                        // The root toggles as a whole. If all items are selected, it clears them
                        // all; otherwise it selects all. For example, with 2 of 5 selected, a
                        // click selects all 5.
                        if (RoleTree.selectedOf(this.tree).containsAll(RoleTree.allItemsOf(this.tree))) {
                            RoleTree.selectedOf(this.tree).removeAll(RoleTree.allItemsOf(this.tree));
                        } else {
                            RoleTree.selectedOf(this.tree).addAll(RoleTree.allItemsOf(this.tree));
                        }
                    }
                    if (userObject instanceof LayerSet) {
                        LayerSet group = (LayerSet) userObject;
                        // Group rows follow the same rule, restricted to that group's items.
                        Collection collection = (Collection) RoleTree.itemsByTypeOf(this.tree).get(group);
                        if (RoleTree.selectedOf(this.tree).containsAll(collection)) {
                            RoleTree.selectedOf(this.tree).removeAll(collection);
                        } else {
                            RoleTree.selectedOf(this.tree).addAll(collection);
                        }
                    }
                    if (userObject instanceof ModelEntity) {
                        ModelEntity entry = (ModelEntity) userObject;
                        if (RoleTree.selectedOf(this.tree).contains(entry)) {
                            RoleTree.selectedOf(this.tree).remove(entry);
                        } else {
                            RoleTree.selectedOf(this.tree).add(entry);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure on one path is logged, and the loop continues with the next path.
                AppLog.printObject(e);
            }
            i++;
            if (guard == null) {
                break;
            }
        }
        // The Swing selection is cleared so that clicking the same row again toggles it again. The
        // selected-items set is the only lasting state. The repaint refreshes the badges.
        this.tree.removeSelectionPaths(this.tree.getSelectionPaths());
        this.tree.repaint();
    }

    /**
     * @param tree2 tree that owns the selected-items set
     * @param bridgeMarker unused marker argument of the synthetic access constructor
     */
    /* synthetic */ SelectionSyncListener2(RoleTree tree2, Placeholder6 bridgeMarker) {
        this(tree2);
    }
}
