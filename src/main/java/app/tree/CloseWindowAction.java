/*
 * Swing action that stores result code 0 on its BorderedDialog and disposes the dialog's window;
 * Messages.bind gets no explicit key here.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseWindowAction extends AbstractAction {
    final BorderedDialog dialog;

    CloseWindowAction(BorderedDialog dialog) {
        this.dialog = dialog;
        Messages.bind(this);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        BorderedDialog.setResult(this.dialog, 0);
        BorderedDialog.getDialog(this.dialog).dispose();
    }
}
