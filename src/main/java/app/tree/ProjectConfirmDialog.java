/*
 * Shows a modal OK/Cancel dialog for editing a NameTree through a TreePanel built on a copy. The
 * constructor blocks until the dialog closes, and on OK it replaces the source tree's contents
 * with the copy's.
 */
package app.tree;

import java.awt.GraphicsConfiguration;

import javax.swing.JOptionPane;

public class ProjectConfirmDialog {

    private final NameTree source;
    private final NameTree copy;
    private static final String dialogTitle = "".intern();

    public ProjectConfirmDialog(final NameTree source, boolean expanded, GraphicsConfiguration gc) {
        this.source = source;
        // edits are made on a copy and written back only when confirmed
        copy = new NameTree(source);
        TreePanel panel = new TreePanel(copy, expanded);
        ScrollPane8 scrollPane = new ScrollPane8(this, panel, panel);

        int result = JOptionPane.showConfirmDialog(Messages.parentOf(gc),
                scrollPane, Messages.lookup(dialogTitle),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            source.clear();
            source.addAll(copy);
        }
    }

    /**
     * Returns the edited copy whether the dialog was confirmed or cancelled.
     */
    public NameTree getCopy() {
        return copy;
    }
}
