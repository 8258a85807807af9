/*
 * Keeps node selection in a BitSet keyed by getIndex() and works out, on demand, whether a node
 * sits in a selected subtree and whether any or all of its children are selected. These derived
 * bits are cached with a flag in computed. Each selection change clears that flag for the node's
 * subtree and its ancestor chain, so the next query recomputes them.
 */
package app.tree;

import java.util.BitSet;

public class NodeSelectionState {

    private final BitSet expanded    = new BitSet();
    /**
     * computed marks which nodes hold valid values in the three sets below it. Indices must be
     * non-negative for BitSet.
     */
    private final BitSet computed    = new BitSet();
    private final BitSet anyChildSelected = new BitSet();
    private final BitSet allChildrenSelected  = new BitSet();
    private final BitSet partiallySelected  = new BitSet();

    public boolean isEmpty() {
        return expanded.isEmpty();
    }

    /**
     * The cached aggregate bits stay set but are ignored, since every query recomputes when
     * computed is clear.
     */
    public void clear() {
        expanded.clear();
        computed.clear();
    }

    public void select(TreeNode3 node) {
        if (node == null) {
            return;
        }
        // The guard makes select idempotent, so the flip below always sets the bit.
        if (expanded.get(node.getIndex())) {
            return;
        }
        expanded.flip(node.getIndex());
        invalidate(node);
    }

    public void deselect(TreeNode3 node) {
        if (node == null) {
            return;
        }
        if (!expanded.get(node.getIndex())) {
            return;
        }
        expanded.flip(node.getIndex());
        invalidate(node);
    }

    /**
     * There is no null guard here, so a null node throws NullPointerException.
     */
    public void toggle(TreeNode3 node) {
        expanded.flip(node.getIndex());
        invalidate(node);
    }

    public boolean isSelected(TreeNode3 node) {
        return expanded.get(node.getIndex());
    }

    public boolean hasSelectedChild(TreeNode3 node) {
        if (!computed.get(node.getIndex())) {
            computeState(node);
        }
        return anyChildSelected.get(node.getIndex());
    }

    public boolean allChildrenSelectedOf(TreeNode3 node) {
        if (!computed.get(node.getIndex())) {
            computeState(node);
        }
        return allChildrenSelected.get(node.getIndex());
    }

    public boolean isPartial(TreeNode3 node) {
        if (!computed.get(node.getIndex())) {
            computeState(node);
        }
        return partiallySelected.get(node.getIndex());
    }

    private void computeState(TreeNode3 node) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        partiallySelected.clear(node.getIndex());
        anyChildSelected.clear(node.getIndex());
        allChildrenSelected.clear(node.getIndex());
        // Walks up to the first selected ancestor (or the node itself)
        TreeNode3 current = node;
        boolean inspectChildren;
        while (true) {
            if (current != null) {
                inspectChildren = expanded.get(current.getIndex());
                if (sharedStrings != null) {
                    // When getSharedStrings returns non-null, the walk stops here with
                    // inspectChildren holding the node's own selection bit.
                    break;
                }
                if (!inspectChildren) {
                    current = current.getParent();
                    continue;
                }
                // Reached when the node or one of its ancestors is selected.
                partiallySelected.set(node.getIndex());
            }
            // Whether the children are scanned is then decided by isLeafNode.
            inspectChildren = node.isLeafNode();
            break;
        }
        if (inspectChildren) {
            boolean all = true;
            boolean any = false;
            boolean interrupted = false;
            for (TreeNode3 child : node.getChildren()) {
                if(sharedStrings != null) {
                    interrupted = true;
                    break;
                }
                // A child counts toward all if it is selected or fully selected below it. Example:
                // child A selected and child B unselected with all of B's children selected gives
                // all=true and any=true. No children gives all=true and any=false.
                all &= isSelected(child) || allChildrenSelectedOf(child);
                any |= isSelected(child) || hasSelectedChild(child);
            }
            if (!interrupted) {
                allChildrenSelected.set(node.getIndex(), all);
            }
            anyChildSelected.set(node.getIndex(), any);
        }
        computed.set(node.getIndex());
    }

    /**
     * Descendants depend on this node for their partial bit, and ancestors depend on it for their
     * any/all bits.
     */
    private void invalidate(TreeNode3 node) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        invalidateSubtree(node);
        for (TreeNode3 current = node; current != null; current = current.getParent()) {
            computed.clear(current.getIndex());
            if(sharedStrings != null) {
                break;
            }
        }
    }

    private void invalidateSubtree(TreeNode3 node) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        computed.clear(node.getIndex());
        for (TreeNode3 child : node.getChildren()) {
            invalidateSubtree(child);
            if(sharedStrings != null) {
                break;
            }
        }
    }
}
