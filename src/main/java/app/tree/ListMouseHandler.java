/*
 * Handles mouse presses on a list of TreeNode3 entries held in a DefaultListModel. A left press
 * selects the entry under the cursor and passes it to the owning TreeTablePanel. When the package
 * check on the first label passes, a context popup is shown. The popup is built once and reused.
 * Its group submenu is refilled each time it is shown, from the node under the cursor and the
 * owner's profile, so that the list selection and the submenu match the press that opened them.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class ListMouseHandler extends MouseAdapter {
    /**
     * Stays null until the first showPopup call builds it; after that the same popup instance is
     * reused for every press.
     */
    private JPopupMenu popup;
    private final JList<TreeNode3> list;
    private final DefaultListModel<TreeNode3> model;
    /**
     * Points at the submenu inside the cached popup, so showPopup can refill it for each press
     * without rebuilding the popup.
     */
    private JMenu groupMenu;
    final TreeTablePanel owner;

    ListMouseHandler(TreeTablePanel treeTablePanel, JList<TreeNode3> jList, DefaultListModel<TreeNode3> model) {
        this.owner = treeTablePanel;
        this.list = jList;
        this.model = model;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        String[] strings = AbstractViewPanel.getSharedStrings();
        // When the shared strings are null, a left press ends here after selecting; otherwise the
        // press goes on to the package check and may also open the popup.
        if (SwingUtilities.isLeftMouseButton(e)) {
            this.selectAtPoint(e);
            if (strings == null) {
                return;
            }
        }
        if (PlatformFilter.isPackageEnabled(labels[0])) {
            this.showPopup(e);
        }
    }

    private void selectAtPoint(MouseEvent e) {
        // locationToIndex returns the closest cell, not only a cell that contains the point, so a
        // click below the last entry selects the last entry; it returns -1 only when the model is
        // empty.
        int n = this.list.locationToIndex(e.getPoint());
        if (n < 0) {
            return;
        }
        this.list.setSelectedIndex(n);
        TreeNode3 treeNode3 = this.model.elementAt(n);
        // Passing the node to the owner keeps the panel in step with the list selection.
        this.owner.selectNode(treeNode3);
    }

    private void showPopup(MouseEvent mouseEvent) {
        try {
            // Built lazily; the two action items get indices 0 and 1 so they can tell which entry
            // they are.
            if (this.popup == null) {
                this.popup = new JPopupMenu();
                this.popup.add(new ListActionMenuItem(this, 0));
                this.popup.add(new ListActionMenuItem(this, 1));
                this.popup.add(this.groupMenu = new JMenu(labels[1]));
            }
            try {
                // On an empty list the index is -1: setSelectedIndex(-1) clears the selection and
                // elementAt(-1) throws, which the catch below absorbs before the popup is shown.
                int index = this.list.locationToIndex(mouseEvent.getPoint());
                this.list.setSelectedIndex(index);
                TreeNode3 treeNode3 = this.model.elementAt(index);
                // The submenu content depends on the node and the owner's current profile, so it
                // is rebuilt on every showing rather than cached with the popup.
                MenuPopulator.populate(this.groupMenu, treeNode3, TreeTablePanel.profileOf(this.owner));
            }
            catch (Exception exception) {
                // the menu is still shown when no entry is under the cursor
            }
            this.popup.show(TreeTablePanel.filterPanelOf(this.owner), mouseEvent.getX(), mouseEvent.getY());
        }
        catch (Exception exception) {
            throw exception;
        }
    }

    /**
     * Static accessor that gives package code holding a handler access to its list.
     */
    static JList getList(ListMouseHandler listMouseHandler) {
        return listMouseHandler.list;
    }

    private static final String[] labels;

    // labels are stored xor-encoded, each chunk prefixed by its length
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 12;
        int pos = -1;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            // Each chunk is cut from the data starting one character past the current position,
            // because that skipped character holds the chunk's length.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 1;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 36;
                        break;
                    case 4:
                        key = 79;
                        break;
                    case 5:
                        key = 47;
                        break;
                    default:
                        key = 3;
                        break;
                }
                // The key cycles with index % 7, so, for example, index 8 uses the same key as
                // index 1; each character is XORed with 38 combined with that key.
                chars[index] = (char) (chars[index] ^ (38 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // The character right after a chunk gives the next chunk's length; when the data
                // runs out, decoding stops.
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }
        labels = decoded;
    }
}
