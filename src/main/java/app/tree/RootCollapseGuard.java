/*
 * Vetoes any collapse whose path holds only the root, while every expansion and all deeper
 * collapses go through.
 */
package app.tree;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Keeps the root node from being collapsed.
 */
public class RootCollapseGuard implements TreeWillExpandListener {

    @Override
    public void treeWillExpand(TreeExpansionEvent event) {
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        TreePath path = event.getPath();
        // A root-only path has count 1 and is vetoed; root plus one child has count 2 and may
        // collapse.
        if (path.getPathCount() < 2) {
            throw new ExpandVetoException(event);
        }
    }
}
