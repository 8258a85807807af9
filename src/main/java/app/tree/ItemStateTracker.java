/*
 * Records which tree items are switched off in two bitsets indexed by getIndex(), one for
 * TreeNode3 views and one for Node2 leaves, and derives a YES, NO or Dots status per item. A
 * childless item is NO when its bit is set, and a parent is YES or NO when all children agree and
 * Dots otherwise. Node statuses are memoized in stateCache, so every change to the bits either
 * invalidates the item's cached ancestors (setApplied) or clears the whole cache (saveState,
 * restoreState). saveState and restoreState copy the bits to and from a second pair of bitsets,
 * giving one level of undo.
 */
package app.tree;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemStateTracker {
    private final TreeNode5 owner;
    /**
     * A set bit means the TreeNode3 with that index is not applied, as isApplied shows; a new
     * tracker therefore treats every item as applied.
     */
    private final BitSet appliedNodes = new BitSet();
    private final BitSet appliedLeaves = new BitSet();
    private final BitSet savedNodes = new BitSet();
    private final BitSet savedLeaves = new BitSet();
    /**
     * Maps TreeNode3 items to their computed status; entries go stale whenever a descendant's bit
     * changes.
     */
    private final Map<TreeItem, Decision> stateCache = new HashMap();
    private static final String logTag;

    static {
        // Decode the encoded message text.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 63;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 30;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (54 ^ mask));
            index++;
        } while (index < chars.length);
        logTag = new String(chars).intern();
    }

    public ItemStateTracker(TreeNode5 owner) {
        this.owner = owner;
    }

    /**
     * clear followed by or copies the bits without sharing the BitSet objects, so later edits
     * leave the snapshot intact.
     */
    public void saveState() {
        this.savedNodes.clear();
        this.savedNodes.or(this.appliedNodes);
        this.savedLeaves.clear();
        this.savedLeaves.or(this.appliedLeaves);
        this.stateCache.clear();
    }

    public void onReset() {
    }

    /**
     * The cache is cleared because its statuses were computed from the bits just replaced.
     */
    public void restoreState() {
        this.appliedNodes.clear();
        this.appliedNodes.or(this.savedNodes);
        this.appliedLeaves.clear();
        this.appliedLeaves.or(this.savedLeaves);
        this.stateCache.clear();
    }

    /**
     * Applying a group applies every leaf below it: a childless item stores !applied in its bit,
     * and an item with children recurses into each child with the same flag. Nothing changes for a
     * null item or when the owner is not editable.
     */
    public void setApplied(TreeItem item, boolean applied) {
        Messages[] styles = AppLog.getRowStyles();
        if (item == null) {
            return;
        }
        if (!this.owner.isEditable()) {
            return;
        }
        switch(item.getNode()) {
            case Control:
            case Question:
            case See:
                Node2 leaf = item.getDelegate();
                Node2 currentLeaf = leaf;

                // Drops cached statuses from the item upward and stops at the first ancestor with
                // no cache entry.
                while(currentLeaf != null && this.stateCache.containsKey(currentLeaf)) {
                    this.stateCache.remove(currentLeaf);
                    currentLeaf = currentLeaf.getParent();
                    if (styles != null) {
                        break;
                    }
                }

                List<Node2> leafChildren = leaf.collect(true, true, false, false);
                if (leafChildren.isEmpty()) {
                    // The bit is stored inverted, so setApplied(x, false) sets it and the item
                    // then reports NO.
                    this.appliedLeaves.set(leaf.getIndex(), !applied);
                    if (styles == null) {
                        return;
                    }
                }

                leafChildren.forEach((child) -> {
                    this.setApplied((TreeItem)child, applied);
                });
                if (styles == null) {
                    return;
                }
            case Reference:
            case Contramedida:
                TreeNode3 node = item.getNodeView();
                TreeNode3 currentNode = node;

                while(currentNode != null && this.stateCache.containsKey(currentNode)) {
                    this.stateCache.remove(currentNode);
                    currentNode = currentNode.getParent();
                    if (styles != null) {
                        break;
                    }
                }

                List<TreeNode3> nodeChildren = node.getChildren();
                if (nodeChildren.isEmpty()) {
                    this.appliedNodes.set(node.getIndex(), !applied);
                    if (styles == null) {
                        return;
                    }
                }

                nodeChildren.forEach((child) -> {
                    this.setApplied((TreeItem)child, applied);
                });
                if (styles == null) {
                    return;
                }
            // Item kinds outside the listed cases are only logged, together with their node kind.
            default:
                AppLog.printPair(logTag, item.getNode());
        }
    }

    /**
     * True when the item's bit is clear; an item that is neither a TreeNode3 nor a Node2 reports
     * false.
     */
    public boolean isApplied(TreeItem item) {
        if (item instanceof TreeNode3) {
            TreeNode3 node = (TreeNode3)item;
            return !this.appliedNodes.get(node.getIndex());
        } else if (item instanceof Node2) {
            Node2 leaf = (Node2)item;
            return !this.appliedLeaves.get(leaf.getIndex());
        } else {
            return false;
        }
    }

    /**
     * A delegate leaf takes precedence over the node view, and an item with neither is YES. The
     * leaf path calls groupStatus directly, so it does not go through stateCache.
     */
    public Decision getStatus(TreeItem item) {
        if (item == null) {
            return Decision.NO;
        } else if (item.getDelegate() != null) {
            Node2 leaf = item.getDelegate();
            return this.groupStatus(leaf);
        } else {
            return item.getNodeView() != null ? this.nodeStatus(item.getNodeView()) : Decision.YES;
        }
    }

    /**
     * Memoized form of groupStatus keyed by the leaf.
     */
    private Decision statusOf(Node2 item) {
        Decision status = (Decision)this.stateCache.get(item);
        if (status == null) {
            status = this.groupStatus((Node2)item);
            this.stateCache.put(item, status);
        }

        return status;
    }

    private Decision nodeStatus(TreeNode3 node) {
        Decision status = (Decision)this.stateCache.get(node);
        if (status == null) {
            status = this.aggregateNodeStatus(node);
            this.stateCache.put(node, status);
        }

        return status;
    }

    /**
     * For children with statuses YES, YES the result is YES; for YES, NO it is Dots. The first
     * child only seeds previous, and each later status is compared by identity with the one before
     * it.
     */
    private Decision aggregateNodeStatus(TreeNode3 node) {
        Messages[] styles = AppLog.getRowStyles();
        List<TreeNode3> children = node.getChildren();
        if (children.isEmpty()) {
            return this.appliedNodes.get(node.getIndex()) ? Decision.NO : Decision.YES;
        } else {
            Decision previous = null;
            boolean uniform = true;

            for(Iterator iterator = children.iterator(); iterator.hasNext(); ) {
                TreeNode3 child = (TreeNode3)iterator.next();
                Decision status = this.getStatus(child);
                if (styles != null) {
                    break;
                }

                uniform &= previous == null || status == previous;
                previous = status;
            }

            return uniform ? previous : Decision.Dots;
        }
    }

    /**
     * Same aggregation as aggregateNodeStatus, over the leaf's collected children, with statuses
     * read from appliedLeaves.
     */
    private Decision groupStatus(Node2 leaf) {
        Messages[] styles = AppLog.getRowStyles();
        List<Node2> children = leaf.collect(true, true, false, false);
        if (children.isEmpty()) {
            return this.appliedLeaves.get(leaf.getIndex()) ? Decision.NO : Decision.YES;
        } else {
            Decision previous = null;
            boolean uniform = true;

            for(Iterator iterator = children.iterator(); iterator.hasNext(); ) {
                Node2 child = (Node2)iterator.next();
                Decision status = this.getStatus(child);
                if (styles != null) {
                    break;
                }

                uniform &= previous == null || status == previous;
                previous = status;
            }

            return uniform ? previous : Decision.Dots;
        }
    }

    /**
     * False as soon as any flat child leaf has its bit set, and true otherwise, including for a
     * topic with no children.
     */
    public boolean isSelectable(Topic topic) {
        Messages[] styles = AppLog.getRowStyles();
        Iterator iterator = topic.getFlatChildren().iterator();

        Node2 leaf;
        boolean disabled;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            leaf = (Node2)iterator.next();
            disabled = this.appliedLeaves.get(leaf.getIndex());
            if (styles != null) {
                break;
            }

            if (disabled) {
                return false;
            }
        } while(styles == null);

        return disabled;
    }
}
