/*
 * Decides how a MainFrame closes in stages. With no model, the frame is closed in WindowRegistry.
 * A restricted workspace, or a frame with no open session, has its session closed without asking.
 * Only an unrestricted workspace with an open session gets a confirmation, where yes confirms and
 * closes and no closes the session.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class SaveOnCloseListener2 extends WindowAdapter {
    final MainFrame owner;
    
    private SaveOnCloseListener2(MainFrame owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        boolean isTestMode = MainFrame.isDebugMode();
        // Checked first because the later steps pass this model to Workspace.isUnrestricted.
        if (MainFrame.getModel(owner) == null) {
            WindowRegistry.close(MainFrame.getFrame(owner));
            return;
        } 
        // Each early return below passes the frame's graphics configuration along, just as the
        // prompted paths do.
        if (!Workspace.isUnrestricted(MainFrame.getModel(owner))) {
            MainFrame.closeSessionOf(owner, MainFrame.getFrame(owner).getGraphicsConfiguration());
            return;
        }
        if (!MainFrame.hasOpenSessionOf(owner)) {
            MainFrame.closeSessionOf(owner, MainFrame.getFrame(owner).getGraphicsConfiguration());
            return;
        }
        int result = ErrorDialogs.askConfirm(MainFrame.getTitle(owner), MainFrame.getFrame(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            MainFrame.confirmAndCloseOf(owner, MainFrame.getFrame(owner).getGraphicsConfiguration());
            if (!isTestMode) return;
        }
        // Reached after yes only if isDebugMode was true, and then the result cannot match, so
        // closeSessionOf is skipped.
        if (result == JOptionPane.NO_OPTION) {
            MainFrame.closeSessionOf(owner, MainFrame.getFrame(owner).getGraphicsConfiguration());
        }
    }
    
}
