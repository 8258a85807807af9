/*
 * Handles a close request for a ComponentUtil owner. If canClose is false, the owner is prompted
 * and no dialog appears. Otherwise a confirmation is shown on the frame's graphics configuration:
 * yes closes the window, no prompts the owner, and any other answer does neither.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ClosePromptListener2 extends WindowAdapter {
    final ComponentUtil owner;
    
    private ClosePromptListener2(ComponentUtil owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        int[] tmp = TreeNode5.getGuard();
        if (!ComponentUtil.canClose(owner)) {
            ComponentUtil.promptClose(owner);
            return;
        }
        int result = ErrorDialogs.askConfirm(ComponentUtil.getTitle(owner), ComponentUtil.getFrame(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            ComponentUtil.closeWindow(owner);
            if (tmp != null) return;
        }
        // A yes result can never equal NO_OPTION, so closeWindow and promptClose never both run.
        if (result == JOptionPane.NO_OPTION) {
            ComponentUtil.promptClose(owner);
        }
    }

}
