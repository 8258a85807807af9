/*
 * Handles closing a MainWindow. If the owner is not active, it is dismissed at once without
 * asking. Otherwise the user is asked: yes invokes close, no invokes dismiss, and any other answer
 * leaves both uncalled.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ConfirmExitListener extends WindowAdapter {
    final MainWindow owner;
    
    private ConfirmExitListener(MainWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        boolean isTestMode = DataBrowserFrame.isTestMode();
        if (!owner.isActive()) {
            MainWindow.invokeDismiss(owner);
            return;
        }
        int result = ErrorDialogs.askConfirm(MainWindow.getTitle(owner), MainWindow.getFrame(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            MainWindow.invokeClose(owner);
            if (!isTestMode) return;
        }
        // A yes result never matches here, so close and dismiss are never invoked for the same
        // event.
        if (result == JOptionPane.NO_OPTION) {
            MainWindow.invokeDismiss(owner);
        }
    }

}
