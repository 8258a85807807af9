/*
 * Copies the selected tree nodes to the clipboard as text, one node's user object per line.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CopySelectionAction extends AbstractAction {

    private final ExpandingTree tree;
    private static final String key;

 static {
           char[] chars = "".toCharArray();
           for (int i = 0; i < chars.length; i++) {
               chars[i] ^= 104 ^ (i % 7 == 0 ? 90 : i % 7 == 1 ? 12 : i % 7 == 2 ? 13 : i % 7 == 3 ? 27
                       : i % 7 == 4 ? 14 : i % 7 == 5 ? 64 : 69);
           }
            key =  new String(chars).intern();

     }
    public CopySelectionAction(ExpandingTree tree) {
        // Only the translated key is passed; the other registration arguments are left null.
        Messages.register(this, null, Messages.translate(key), null);
        this.tree = tree;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null) {
            return;
        }
        StringBuilder b = new StringBuilder();
        // Each node's text is followed by a newline, so selecting nodes a and b copies a, newline,
        // b, newline, including the final newline. A node whose user object is null throws, and
        // nothing here catches it.
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            b.append(node.getUserObject().toString()).append("\n");
        }
        ClipboardUtil.copyText(b.toString());
    }
}
