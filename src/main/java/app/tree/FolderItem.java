/*
 * Groups tree nodes under a named, labelled folder of a workspace and keeps each child's owner
 * pointing back at it. Children join through add, which ignores duplicates, and the source index
 * is created on first request. The folder also tells whether any one child's flag set covers a
 * given set of names.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A folder grouping nodes of a workspace. */
public class FolderItem {
    private final Workspace workspace;
    private String name;
    private String label;
    private final List<TreeNode6> children = new ArrayList<>();
    private SourceIndex sourceIndex;

    public FolderItem(Object workspace, String name, String label) {
        // Any argument that is not a Workspace, including null, leaves the workspace null.
        this.workspace = workspace instanceof Workspace ? (Workspace) workspace : null;
        this.name = name;
        this.label = label;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public boolean canEdit() {
        return true;
    }

    /**
     * getChildren and getItems return the same live list, so adding to it directly skips the
     * duplicate check and the owner link that add keeps.
     */
    public List<TreeNode6> getChildren() {
        return children;
    }

    public List<TreeNode6> getItems() {
        return children;
    }

    public void add(TreeNode6 node) {
        // Duplicates are found with contains, so they depend on TreeNode6 equality; a node already
        // present keeps its current owner.
        if (!children.contains(node)) {
            children.add(node);
            node.setOwner(this);
        }
    }

    /** The folder's name, or an empty reference for anonymous output. */
    public String getReference(boolean anonymous) {
        return anonymous ? "" : name;
    }

    public SourceIndex getSourceIndex() {
        // The index is created once on first use and then reused for every later call.
        if (sourceIndex == null) {
            sourceIndex = new SourceIndex();
        }
        return sourceIndex;
    }

    /** True when one of the folder's nodes holds all the names. */
    public boolean hasNames(Set<NameNode2> names) {
        // With an empty names set, the first child makes this true; with no children, the result
        // is false.
        for (TreeNode6 node : children) {
            if (node.getFlagSet().containsAll(names)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // An empty or null label falls back to the name.
        return label != null && !label.isEmpty() ? label : name;
    }
}
