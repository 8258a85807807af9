/*
 * Handles closing a DataBrowserFrame. An owner that is not active is cancelled at once, with no
 * prompt. An active one gets a confirmation on its frame's graphics configuration: yes saves, no
 * cancels, and other answers do nothing.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ConfirmDiscardListener extends WindowAdapter {
    final DataBrowserFrame owner;
    
    private ConfirmDiscardListener(DataBrowserFrame owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        boolean isTestMode = DataBrowserFrame.isNotTestMode();
        if (!owner.isActive()) {
            DataBrowserFrame.cancel(owner);
            return;
        }
        int result = ErrorDialogs.askConfirm(DataBrowserFrame.getTitle(owner), DataBrowserFrame.getFrame(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            DataBrowserFrame.save(owner);
            if (isTestMode) return;
        }
        // Only a NO_OPTION result gets here and cancels, whether or not the return above ran after
        // a yes.
        if (result == JOptionPane.NO_OPTION) {
            DataBrowserFrame.cancel(owner);
        }
    }

}
