/*
 * Handles closing a ProjectTreeWindow. An unmodified window is reset with no prompt. A modified
 * one is confirmed: yes saves, no resets, and any other answer leaves both unrun. The flag is read
 * before any of this.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ShutdownPromptListener extends WindowAdapter {
    final ProjectTreeWindow owner;
    
    private ShutdownPromptListener(ProjectTreeWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        int flag = AbstractItem.getFlag();
        if (!ProjectTreeWindow.isModifiedOf(owner)) {
            ProjectTreeWindow.resetOf(owner);
            return;
        }
        int result = ErrorDialogs.askConfirm(ProjectTreeWindow.getTitle(owner), ProjectTreeWindow.getFrame(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            ProjectTreeWindow.saveOf(owner);
            if (flag != 0) return;
        }
        // Since the result is YES_OPTION after a save, this branch never resets a window that was
        // just saved.
        if (result == JOptionPane.NO_OPTION) {
            ProjectTreeWindow.resetOf(owner);
        }
    }

}
