/*
 * Fills a text field with a file path. A click opens the supplied chooser's save dialog over a
 * frame built from the graphics configuration, and an approved, non-null selection is written to
 * the field as its canonical path.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

class BrowseListener implements ActionListener {

    private JTextField pathField;

    private final FileChooserDialog chooser;

    final BrowseOwner owner;

    private final JFrame frame;

    BrowseListener(final BrowseOwner owner, final JTextField path, final FileChooserDialog input, final GraphicsConfiguration gc) {
        this.owner = owner;
        this.pathField = path;
        this.chooser = input;

        // The frame is made once here and reused as the dialog parent on every click.
        frame = Messages.frameFor(gc);
    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        try {
            int result = chooser.showSaveDialog(frame);

            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File target = chooser.getSelectedFile();

            try {
                if (target != null) {
                    String path = target.getCanonicalPath();
                    pathField.setText(path);
                }

            } catch (Exception e) {
                // wrap returns its argument unchanged, so this rethrow reaches the outer empty
                // catch and the field keeps its previous text.
                throw wrap(e);
            }

        } catch (Exception anyE) {
        }
    }

    private static Exception wrap(final Exception onto) {
        return onto;
    }

}
