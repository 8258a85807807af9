/*
 * Shows a modal OK/Cancel dialog around an ItemTreePanel2 and keeps the result: the constructor
 * blocks until the dialog closes, and only OK copies the panel's selection and sets the confirmed
 * flag. getSelection then yields that item, or the workspace item store's default when the held
 * item is null.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.Collection;

import javax.swing.JOptionPane;

/**
 * Selects a single item.
 */
public class SelectionDialog2 {

    private static final String title = decode("".toCharArray());
    private final Workspace parent;
    private boolean confirmed = false;
    private TreeNode5 selected;

    /**
     * XORs each char in place with 27 ^ keyAt(i), the key repeating every seven positions, and
     * interns the result; the length check stops the do-while on an empty array.
     */
    private static String decode(char[] chars) {
        int i = 0;
        do {
            if (chars.length == 0) break;
            chars[i] = (char) (chars[i] ^ (27 ^ keyAt(i)));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        switch (index % 7) {
            case 0:
                return 85;
            case 1:
                return 14;
            case 2:
                return 90;
            case 3:
                return 53;
            case 4:
                return 60;
            case 5:
                return 59;
            default:
                return 79;
        }
    }

    public SelectionDialog2(Workspace parent, TreeNode5 item, GraphicsConfiguration config) {
        // Passes null as the item collection.
        this(parent, null, item, config);
    }

    public SelectionDialog2(Workspace parent, Collection<TreeNode5> items, TreeNode5 item,
                            GraphicsConfiguration config) {
        this.parent = parent;
        this.selected = item;
        ItemTreePanel2 panel = new ItemTreePanel2(parent, items, item);
        ScrollPane7 pane = new ScrollPane7(this, panel, panel);
        // Any answer but OK leaves selected as the starting item and confirmed false.
        if (JOptionPane.showConfirmDialog(Messages.parentOf(config), pane, Messages.normalize(title),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            this.selected = panel.getSelected();
            this.confirmed = true;
        }
    }

    public TreeNode5 getSelection() {
        if (this.selected == null) {
            return this.parent.getItemStore().getDefault();
        }
        return this.selected;
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }
}
