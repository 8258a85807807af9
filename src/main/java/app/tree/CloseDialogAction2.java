/*
 * Disposes the JDialog given at construction whenever the action fires; no name or icon is set.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

final class CloseDialogAction2
extends AbstractAction
{
    CloseDialogAction2(JDialog dialog) { this.dialog = dialog; }

    public void actionPerformed(ActionEvent e) { this.dialog.dispose(); }

    final JDialog	dialog;
}
