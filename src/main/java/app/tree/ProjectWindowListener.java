/*
 * Handles closing and activating a PanelHost window. If canClose is false, the host is prompted
 * and no dialog appears. Otherwise yes closes the panel, no prompts, and other answers do nothing.
 * On activation the tabs are activated with the selected and previous entries and the refreshing
 * state.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ProjectWindowListener extends WindowAdapter {
    final PanelHost owner;
    
    private ProjectWindowListener(PanelHost owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        String[] tmpLn = Node2.getSharedStrings();
        if (!PanelHost.canClose(owner)) {
            PanelHost.promptClose(owner);
            return;
        }
        int result = ErrorDialogs.askConfirm(PanelHost.getTitle(owner), PanelHost.getFrame(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            PanelHost.closePanel(owner);
            if (tmpLn == null) return;
        }
        // Only a NO_OPTION answer prompts here; a yes falls through without matching.
        if (result == JOptionPane.NO_OPTION) {
            PanelHost.promptClose(owner);
        }
    }
    
    @Override
    public void windowActivated(WindowEvent e) {
        PanelHost.getTabs(owner).activate(PanelHost.getSelected(owner), PanelHost.getPrevious(owner), owner.isRefreshing());
    }

}
