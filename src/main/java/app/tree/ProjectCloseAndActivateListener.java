/*
 * Handles closing and activating a PageWindow. If no page is modified, changes are committed and
 * no prompt is shown. Otherwise the user confirms: yes discards the changes, no commits them, and
 * other answers do neither. Every activation reapplies the session to the previous and next
 * buttons.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ProjectCloseAndActivateListener extends WindowAdapter {
    final PageWindow owner;
    
    private ProjectCloseAndActivateListener(PageWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        String[] tmpLn = AbstractViewPanel.getSharedStrings();
        if (!PageWindow.callAnyPageModified(owner)) {
            PageWindow.callCommitChanges(owner);
            return;
        }
        int result = ErrorDialogs.askConfirm(owner.title, owner.frame.getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            PageWindow.callDiscardChanges(owner);
            if (tmpLn == null) return;
        }
        // After a yes the result cannot be NO_OPTION, so discard and commit never both run.
        if (result == JOptionPane.NO_OPTION) {
            PageWindow.callCommitChanges(owner);
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
        // The owner's session field is used directly, while the buttons come from static
        // accessors.
        owner.session.apply(PageWindow.getPrevButton(owner), PageWindow.getNextButton(owner));
    }
}
