/*
 * Turns tree selection into toggling: each newly added path whose node holds a NameNode2 toggles
 * that item in the panel's tree. The selection is then cleared so the next click toggles again.
 */
package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeSelectionHandler3 implements TreeSelectionListener {
    final TreePanel owner;

    private TreeSelectionHandler3(TreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        int flags = ModuleResolver.getFlags();
        TreePath paths[] = event.getPaths();
        if (paths == null) return;
        for (int i = 0; i < paths.length; i++) {
            try {
                // With flags at zero the handler returns before touching any path and leaves the
                // selection in place.
                if (flags == 0) return;
                // Only process paths that were added to the selection.
                if (!event.isAddedPath(i)) continue;
                DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                Object userObject = node.getUserObject();
                if (userObject instanceof NameNode2)
                    TreePanel.getTree(owner).toggleItem((NameNode2) userObject);
                TreePanel.getTreeModel(owner).nodeChanged(node);
            } catch (Exception e) {
                // A failing path is logged, and the remaining paths are still processed.
                AppLog.printObject(e);
            }
        }
        TreePanel.getTree(owner).removeSelectionPaths(TreePanel.getTree(owner).getSelectionPaths());
        TreePanel.getTree(owner).repaint();
    }

    /**
     * The AccessMarker3 argument is ignored; this constructor only delegates to the private one.
     */
    TreeSelectionHandler3(TreePanel treePanel, AccessMarker3 root) {
        this(treePanel);
    }
}
