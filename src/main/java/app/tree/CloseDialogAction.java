/*
 * Swing action that stores result code 0 on its ContentDialog and disposes the dialog's window;
 * Messages.bind gets no explicit key here.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseDialogAction extends AbstractAction {
    final ContentDialog dialog;

    CloseDialogAction(ContentDialog dialog) {
        this.dialog = dialog;
        Messages.bind(this);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ContentDialog.setResult(this.dialog, 0);
        ContentDialog.getDialog(this.dialog).dispose();
    }
}
