/*
 * Handles closing an ItemEditDialog. When checkChanged reports false, the dialog is cancelled
 * without a prompt. Otherwise a confirmation is shown on the dialog's own graphics configuration:
 * yes saves, no cancels, and a dismissed prompt does neither.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ConfirmSaveListener extends WindowAdapter {
    final ItemEditDialog owner;
    
    private ConfirmSaveListener(ItemEditDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        boolean isTestMode = DataBrowserFrame.isTestMode();
        if (!ItemEditDialog.checkChanged(owner)) {
            ItemEditDialog.invokeCancel(owner);
            return;
        }
        int result = ErrorDialogs.askConfirm(ItemEditDialog.getTitle(owner), ItemEditDialog.getDialog(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            ItemEditDialog.invokeSave(owner);
            if (!isTestMode) return;
        }
        // Only the no answer cancels here; a yes result fails this test even when execution falls
        // through.
        if (result == JOptionPane.NO_OPTION) {
            ItemEditDialog.invokeCancel(owner);
        }
    }

}
