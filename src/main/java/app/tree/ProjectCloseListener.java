/*
 * Handles closing an EntityWindow. When isClosingOf is false, acceptOf runs with no prompt.
 * Otherwise a confirmation decides: yes calls dismissOf, no calls acceptOf, and any other answer
 * calls neither.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ProjectCloseListener extends WindowAdapter {
    final EntityWindow owner;
    
    private ProjectCloseListener(EntityWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        String[] tmpLn = Node2.getSharedStrings();
        if (!EntityWindow.isClosingOf(owner)) {
            EntityWindow.acceptOf(owner);
            return;
        }
        int result = ErrorDialogs.askConfirm(EntityWindow.titleOf(owner), EntityWindow.frameOf(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            EntityWindow.dismissOf(owner);
            if (tmpLn == null) return;
        }
        // A yes result fails this test, so dismissOf and acceptOf never run for the same close.
        if (result == JOptionPane.NO_OPTION) {
            EntityWindow.acceptOf(owner);
        }
    }

}
