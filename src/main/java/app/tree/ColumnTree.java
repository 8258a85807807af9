/*
 * Holds the ordered list of attribute nodes of a workspace, plus an optional active one, and
 * answers lookups over that list. The constructor takes untyped arguments and keeps only elements
 * that are TreeNode4, so other objects are silently skipped. Most getters return the same live
 * list, so a change made through one is seen through all, and setItems clears that list in place
 * rather than replacing it. First-item lookups fall back to TreeNode4.NONE when the list is empty,
 * while name lookups return null when nothing matches.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The attributes (columns) of a workspace, in order. */
public class ColumnTree {
    private final Workspace workspace;
    private final List<TreeNode4> items = new ArrayList<>();
    private TreeNode4 active;

    public ColumnTree(Workspace workspace, Object items, Object active) {
        this.workspace = workspace;
        // Anything that is not a collection, including null, leaves the list empty.
        if (items instanceof Collection) {
            for (Object o : (Collection<?>) items) {
                if (o instanceof TreeNode4) {
                    this.items.add((TreeNode4) o);
                }
            }
        }
        // An active value that is not a TreeNode4 is ignored, leaving getActiveProfile to fall
        // back to the first item.
        if (active instanceof TreeNode4) {
            this.active = (TreeNode4) active;
        }
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public void setItems(List<TreeNode4> list) {
        // The list is cleared in place, so lists handed out earlier see the new contents, and a
        // null argument leaves it empty. Passing the list returned by getItems itself ends with an
        // empty list, because it is cleared before it is copied.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public List<TreeNode4> getItems() {
        // This is the internal list itself, not a copy, so callers that change it change this
        // tree.
        return items;
    }

    public List<TreeNode4> getAttributes() {
        return items;
    }

    public List<TreeNode4> getVisibleItems() {
        return items;
    }

    public List<TreeNode4> getList() {
        return items;
    }

    public List<TreeNode4> getNodes() {
        return items;
    }

    public List<TreeNode4> getAllItems() {
        return items;
    }

    public List<TreeNode4> getAttributeItems() {
        return items;
    }

    public List<TreeNode4> getAttributeList() {
        return items;
    }

    public List<TreeNode4> getAllAttributes() {
        return items;
    }

    public Collection<? extends TreeNode4> getAll() {
        return items;
    }

    public List<TreeNode4> getPeriods() {
        return items;
    }

    public List<TreeNode4> getPhases() {
        return items;
    }

    public List<TreeNode4> getModules() {
        return items;
    }

    public List<TreeNode4> getSlots() {
        return items;
    }

    public Collection<? extends TreeNode4> getV9Items() {
        return items;
    }

    public Collection<? extends TreeNode4> getDefaultAttributes() {
        return items;
    }

    public TreeNode4 getDefaultPhase() {
        return getFirst();
    }

    public TreeNode4 getPrimary() {
        return getFirst();
    }

    public TreeNode4 findAttribute(String name) {
        return findItem(name);
    }

    public TreeNode4 getFirst() {
        // Returns the NONE node rather than null when there are no items.
        return items.isEmpty() ? TreeNode4.NONE : items.get(0);
    }

    public TreeNode4 getDefault() {
        return getFirst();
    }

    public TreeNode4 getDefaultCriterion() {
        return getFirst();
    }

    public TreeNode4 getActiveProfile() {
        // An active node given at construction wins; otherwise the first item is used, or NONE if
        // there are no items.
        return active != null ? active : getFirst();
    }

    public TreeNode4 findItem(String name) {
        for (TreeNode4 item : items) {
            // A null name matches nothing, and when several items share a name the first one wins.
            if (name != null && name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    public TreeNode4 getName(String name) {
        return findItem(name);
    }

    public boolean isIncluded(TreeNode4 item) {
        // Membership is decided by TreeNode4's equals, through List.contains.
        return items.contains(item);
    }
}
