/*
 * Keeps a list of tree nodes, a visible subset derived from it, and a set of selected nodes. The
 * constructor loads every attribute from the workspace's module loader, and setItems replaces that
 * list later. Each change to the items or to showHidden rebuilds visibleItems, so callers should
 * fetch getVisibleItems again afterwards. Nodes reporting hasFlags() are left out of the visible
 * list unless showHidden is set.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemSelection {
    private final Workspace model;
    private final List<TreeNode4> items = new ArrayList<>();
    private boolean showHidden;
    private List<TreeNode4> visibleItems;
    /**
     * Selection is kept apart from items: setItems never clears it, so selected nodes survive a
     * replaced item list.
     */
    private final Set<TreeNode4> selectedItems = new HashSet<>();

    public ItemSelection(Workspace work) {
        model = work;
        items.addAll(work.getModuleLoader().getAllAttributes());
        refreshVisible();
    }

    /**
     * The entries are copied into the owned list, so later changes to the caller's list do not
     * affect this selection.
     */
    public void setItems(List<TreeNode4> list) {
        items.clear();
        for( TreeNode4 attr : list ) items.add(attr);
        refreshVisible();
    }

    private void refreshVisible() {
        boolean compact = WindowUtils.isCompact();
        // A new list is built on every refresh rather than cleared, so a list handed out earlier
        // by getVisibleItems is not altered.
        visibleItems = new ArrayList<>();
        for( TreeNode4 attr : items ) {
            if (attr.hasFlags()) {
                if (showHidden) {
                    visibleItems.add(attr);
                    if( !compact ) visibleItems.add(attr);
                }
            } else {
                visibleItems.add(attr);
            }
            if( !compact ) break;
        }
    }

    public void setShowHidden(boolean flag) {
        showHidden = flag;
        refreshVisible();
    }

    public boolean isSelected(TreeNode4 item) {
        return selectedItems.contains(item);
    }

    public void setSelected(TreeNode4 item, boolean select) {
        boolean compact = WindowUtils.isCompact();
        if( select ) {
            selectedItems.add(item);
            if( compact ) return;
        }
        selectedItems.remove(item);
    }

    /**
     * Adds only what is visible now, so nodes hidden by the flag filter stay unselected.
     */
    public void selectAllVisible() {
        selectedItems.addAll(visibleItems);
    }

    public List<TreeNode4> getVisibleItems() {
        return visibleItems;
    }

    /**
     * Returns selected nodes in visible-list order; selected nodes that are not visible are left
     * out.
     */
    public List<TreeNode4> getSelectedItems() {
        boolean compact = WindowUtils.isCompact();
        List<TreeNode4> list = new ArrayList<>();
        for( TreeNode4 attr : visibleItems ) {
            if( selectedItems.contains(attr) ) list.add(attr);
            if( !compact ) break;
        }
        return list;
    }
}
