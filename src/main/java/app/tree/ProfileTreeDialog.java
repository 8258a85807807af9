/*
 * Shows a Workspace's tree in a frame with a toolbar of OK, an extra button and cancel, and
 * reports the outcome to an optional IndexCallback. The TreePanel holds the pending edits. commit
 * applies them and reports 0; cancel reverts them and reports 1. Both then pop the frame that the
 * constructor pushed onto WindowStack. hasChanges forwards to the tree and is exposed to companion
 * classes through checkChanges.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

public class ProfileTreeDialog {
    private final Workspace profile;
    private final Set<Asset> addedItems = new HashSet<>();
    private final Set<Asset> removedItems = new HashSet<>();
    private final JFrame frame;
    private final IndexCallback listener;
    private final String title;
    private final Map<DefaultMutableTreeNode, List<Asset>> itemsByNode = new HashMap<>();
    /**
     * Holds the pending tree edits; applying, reverting and change detection all go through it.
     */
    private final TreePanel tree;
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Single part only: chunks are read as in ProfileEditDialog but with key 23 and its own
        // masks, and the loop ends after the last chunk.
        int chunkLength = 13;
        int pos = -1;
        int key = 23;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

    public ProfileTreeDialog(Workspace profile, IndexCallback listener, String title, GraphicsConfiguration configuration) {
        this.profile = profile;
        this.listener = listener;
        this.title = title;
        this.frame = Messages.createFrame(this.title, configuration);
        // DO_NOTHING_ON_CLOSE leaves closing the window to QuitListener.
        this.frame.setDefaultCloseOperation(0);
        this.frame.addWindowListener(new QuitListener(this, null));
        Container cp = this.frame.getContentPane();
        this.tree = new TreePanel(profile);
        JScrollPane scrollTree = new JScrollPane(this.tree.getComponent());
        cp.add(scrollTree, STRINGS[2]);
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(Box.createHorizontalStrut(20));
        toolbar.add(new OkAction(this));
        toolbar.add(ButtonFactory.create(STRINGS[0]));
        toolbar.add(new CancelTreeAction(this));
        cp.add(toolbar, STRINGS[1]);
        // Size comes from WindowUtils.scaledSize for this frame with an argument of 50, and is set
        // before the frame is pushed.
        this.frame.setSize(WindowUtils.scaledSize(this.frame, 50));
        WindowStack.push(profile, this.frame);
    }

    /**
     * Pending changes are applied before the listener runs. The listener is notified while the
     * frame is still on WindowStack, and the pop follows.
     */
    private void commit() {
        this.tree.applyChanges();
        if (this.listener != null) {
            this.listener.accept(0);
        }

        WindowStack.pop(this.profile);
    }

    /**
     * Mirror of commit: pending tree changes are discarded, and the listener receives 1 before the
     * frame is popped.
     */
    private void cancel() {
        this.tree.revertChanges();
        if (this.listener != null) {
            this.listener.accept(1);
        }

        WindowStack.pop(this.profile);
    }

    private boolean hasChanges() {
        return this.tree.hasPendingChanges();
    }

    /**
     * Static entry points let companion classes in the package reach the private commit, cancel
     * and change check.
     */
    static void performCommit(ProfileTreeDialog dialog) {
        dialog.commit();
    }

    static boolean checkChanges(ProfileTreeDialog dialog) {
        return dialog.hasChanges();
    }

    static JFrame getFrame(ProfileTreeDialog dialog) {
        return dialog.frame;
    }

    static String getTitle(ProfileTreeDialog dialog) {
        return dialog.title;
    }

    static void performCancel(ProfileTreeDialog dialog) {
        dialog.cancel();
    }
}
