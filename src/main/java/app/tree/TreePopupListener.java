/*
 * Shows a context menu on a GroupTree when the right button is pressed over a row. It records that
 * node's user object so the menu actions can read it through the static getters. The menu is built
 * once in the constructor, and the second action is added only if EditionConfig.isExtended() is
 * true then.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreePopupListener extends MouseAdapter {

    final GroupTree tree;

    private final JPopupMenu menu = new JPopupMenu();

    private FolderItem selected;
    private TreeNode6 selectedExtract;

    TreePopupListener(final GroupTree tree) {
        this.tree = tree;
        menu.add(new TreeMenuAction(this));
        if (EditionConfig.isExtended()) {
            menu.add(new ExtendedTreeMenuAction(this));
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        final int x = e.getX();
        final int y = e.getY();
        int row = tree.getRowForLocation(x, y);
        TreePath path = tree.getPathForRow(row);
        // A press with no row path under it is ignored.
        if (path == null) {
            return;
        }
        // Assumes every tree node is a DefaultMutableTreeNode; any other node type fails this
        // cast.
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (e.getButton() != MouseEvent.BUTTON3) {
            return;
        }
        // The fields are only overwritten, never cleared, so right-clicking a node of another type
        // leaves the earlier selection in place.
        final Object item = node.getUserObject();
        if (item instanceof FolderItem) {
            selected = (FolderItem) item;
        }
        if (item instanceof TreeNode6) {
            selectedExtract = (TreeNode6) item;
        }
        menu.show(tree, x, y);
    }

    static FolderItem getSelectedItem(TreePopupListener object) {
        return object.selected;
    }

    static TreeNode6 getSelectedId(TreePopupListener object) {
        return object.selectedExtract;
    }

}
