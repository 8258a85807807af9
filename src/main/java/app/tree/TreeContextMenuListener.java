/*
 * Builds two popup menus for the owning MainWindow's tree and shows them on right clicks.
 * nodePopup is shown for nodes holding a FolderItem, and itemPopup for nodes holding a Workspace.
 * Each menu's entries are fixed in the constructor, based on whether the owner's context workspace
 * is unrestricted at that moment, so later changes do not rebuild them. A double left click on a
 * leaf runs the zoom action instead. Presses away from any row do nothing.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeContextMenuListener extends MouseAdapter
{
    /**
     * When the context is restricted, this menu holds only the export action.
     */
    private final JPopupMenu nodePopup;
    /**
     * When the context is restricted, this menu holds only the AuxAction and the zoom action.
     */
    private final JPopupMenu itemPopup;
    final MainWindow owner;
    // Strings
    private static final String[] strings;

    static {
        /*
        Object string table.
        */
        String[] decoded = new String[6];
        int count = 0;
        String chunk = "";
        int chunkLength = chunk.length();
        char length = 5;
        int offset = -1;
        int key = 83;
        boolean secondChunk = false;
        while (true) {
            if (chunk.isEmpty()) break;
            char[] chars = chunk.substring(++offset, offset + length).toCharArray();
            int i = 0;
            do {
                final int mask = (i % 7 == 0) ? 52
                        : (i % 7 == 1) ? 83
                        : (i % 7 == 2) ? 65
                        : (i % 7 == 3) ? 56
                        : (i % 7 == 4) ? 119
                        : (i % 7 == 5) ? 120 : 26;
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += length) < chunkLength) {
                length = chunk.charAt(offset);
                continue;
            }
            if (secondChunk) {
                break;
            }
            chunk = "";
            chunkLength = chunk.length();
            length = 12;
            offset = -1;
            key = 58;
            secondChunk = true;
        }
        strings = decoded;
    }

    TreeContextMenuListener(MainWindow owner) {
        this.owner = owner;
        nodePopup = new JPopupMenu();
        if (Workspace.isUnrestricted(MainWindow.getContext(owner))) {
            nodePopup.add(MainWindow.getOpenAction(owner));
            nodePopup.add(MainWindow.getExportAction(owner));
            nodePopup.add(MainWindow.getImportAction(owner));
            nodePopup.add(MainWindow.getStartAction(owner));
            nodePopup.add(MainWindow.getStopAction(owner));
            // The extra action needs both an unrestricted context and the package flag named by
            // strings[4].
            if (Flags.isPackageEnabled(strings[4])) {
                nodePopup.add(new ExtraAction(owner));
            }
            nodePopup.add(MainWindow.getHelpAction(owner));
        } else {
            nodePopup.add(MainWindow.getExportAction(owner));
        }
        itemPopup = new JPopupMenu();
        if (Workspace.isUnrestricted(MainWindow.getContext(owner))) {
            final JMenu executeMenu = new JMenu(Messages.lookup(strings[5]));
            itemPopup.add(executeMenu);
            // This submenu lists stop before start, the reverse of their order in nodePopup.
            executeMenu.add(MainWindow.getStopAction(owner));
            executeMenu.add(MainWindow.getStartAction(owner));
            executeMenu.add(MainWindow.getResetAction(owner));
            // Undo is added only when the owner has one, while redo is added unconditionally.
            if (MainWindow.getUndoAction(owner) != null) {
                itemPopup.add(MainWindow.getUndoAction(owner));
            }
            itemPopup.add(MainWindow.getRedoAction(owner));
            itemPopup.add(MainWindow.getHelpAction(owner));
        }
        // These two entries are added whatever the context.
        itemPopup.add(new AuxAction(owner));
        itemPopup.add(MainWindow.getZoomAction(owner));
        if (Workspace.isUnrestricted(MainWindow.getContext(owner))) {
            itemPopup.add(MainWindow.getFindAction(owner));
        }
        if (Workspace.isUnrestricted(MainWindow.getContext(owner))) {
            itemPopup.add(MainWindow.getPrintAction(owner));
            // The about entry needs both an unrestricted context and the extended edition.
            if (EditionConfig.isExtended()) {
                itemPopup.add(MainWindow.getAboutAction(owner));
            }
        }
        if (Workspace.isUnrestricted(MainWindow.getContext(owner))) {
            // SideMenu
            final JMenu sideMenu = new JMenu(String.format(strings[1], Messages.lookup(strings[3]), Messages.lookup(strings[0])));
            itemPopup.add(sideMenu);
            // children menu items
            sideMenu.add(MainWindow.getExpandAction(owner));
            sideMenu.add(MainWindow.getCollapseAction(owner));
        }
        if (Workspace.isUnrestricted(MainWindow.getContext(owner))) {
            final JMenu copyMenu = new JMenu(Messages.lookup(strings[2]));
            itemPopup.add(copyMenu);
            copyMenu.add(MainWindow.getCopyAction(owner));
            copyMenu.add(MainWindow.getPasteAction(owner));
        }

    }

    @Override
    public void mousePressed(MouseEvent e) {

        final int posX = e.getX();
        final int posY = e.getY();
        final int row = MainWindow.getTree(owner).getRowForLocation(posX, posY);
        final TreePath path = MainWindow.getTree(owner).getPathForRow(row);
        // For a point outside any row, getRowForLocation gives -1 and no path is found, so the
        // handler ends here.
        if (path == null) {
            return;
        }
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // Button 1 is MouseEvent.BUTTON1 (left) and button 3 is BUTTON3 (right). A double left
        // click on a leaf triggers zoom with a null event and stops there; any other non-right
        // press ends at the next check.
        if (e.getButton() == 1 && e.getClickCount() > 1 && node.isLeaf()) {
            MainWindow.getZoomAction(owner).actionPerformed(null);
            return;
        }
        if (e.getButton() != 3) {
            return;
        }
        // A right click moves the selection to the clicked node before any menu opens. This
        // happens even when the node's type gets no menu.
        MainWindow.getTree(owner).setSelectionPath(path);
        final Object value = node.getUserObject();
        if (value instanceof FolderItem) {
            nodePopup.show(MainWindow.getTree(owner), posX, posY);
            return;
        }
        // Nodes holding anything other than a FolderItem or a Workspace get no menu.
        if (value instanceof Workspace) {
            itemPopup.show(MainWindow.getTree(owner), posX, posY);
        }
    }

}
