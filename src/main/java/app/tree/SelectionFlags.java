/*
 * Computes, at construction, whether a topic's children match the primary threat and whether their
 * subtrees contain annotated or fixed nodes. Unmatched children are scanned recursively, and the
 * recursion stops once both subtree flags are set.
 */
package app.tree;

import java.util.Iterator;

/**
 * Collects flags about a topic's children: whether any of them match the
 * primary threat, and whether annotated or fixed nodes are present.
 */
public class SelectionFlags {
    /**
     * Set when any scanned node has a fixed child.
     */
    private boolean hasTerminal;
    /**
     * Set when any scanned node with a delegate yields a non-null model.
     */
    private boolean hasAnnotation;
    private boolean hasUnmatched;
    private boolean hasMatched;

    SelectionFlags(Topic topic) {
        String[] sharedStrings = Node2.getSharedStrings();
        String[] flags = sharedStrings;
        for (Node2 tag : topic.getChildren()) {
            // Matched children only set hasMatched; only unmatched children are scanned, so the
            // subtree flags reflect unmatched children alone.
            if (matchesAny(tag)) {
                hasMatched = true;
                if (flags != null) {
                    hasUnmatched = true;
                    scanNode(tag);
                }
            } else {
                hasUnmatched = true;
                scanNode(tag);
            }
            if (flags != null) {
                break;
            }
        }
    }

    private boolean matchesAny(Node2 tag) {
        String[] sharedStrings = Node2.getSharedStrings();
        // A child matches when any pattern of its default binding covers
        // ThreatRegistry.primaryThreat; a binding with no patterns does not match.
        Iterator iterator = tag.getDefaultBinding().getPatterns().iterator();
        String[] sharedStrings2 = sharedStrings;
        boolean result = false;
        while (true) {
            if (iterator.hasNext()) {
                boolean matches = ((HostPattern) iterator.next()).covers(ThreatRegistry.primaryThreat);
                if (sharedStrings2 != null) {
                    return matches;
                }
                if (matches) {
                    return true;
                }
                if (sharedStrings2 != null) {
                    result = matches;
                    break;
                }
            } else {
                break;
            }
        }
        return result;
    }

    private void scanNode(Node2 node) {
        String[] sharedStrings = Node2.getSharedStrings();
        // Nodes without a delegate are not examined, and neither are their children.
        if (node.getDelegate() == null) {
            return;
        }
        if (node.createModel() != null) {
            hasAnnotation = true;
        }
        for (Node2 child : node.getChildNodes()) {
            if (child.isFixed()) {
                hasTerminal = true;
            }
            // Recursion continues while either flag is still unset, so scanning stops descending
            // once both are known.
            if (!hasAnnotation || !hasTerminal) {
                scanNode(child);
            }
            if (sharedStrings != null) {
                break;
            }
        }
    }
}
