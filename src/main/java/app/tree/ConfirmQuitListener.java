/*
 * Handles closing an AnalysisWindow. While getFinished is false, the window is cancelled straight
 * away and no prompt is shown. Once it is finished, the user confirms: yes runs close, no runs
 * cancel, and other answers run neither.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ConfirmQuitListener extends WindowAdapter {
    final AnalysisWindow owner;
    
    private ConfirmQuitListener(AnalysisWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        String[] tmpLn = AbstractViewPanel.getSharedStrings();
        if (!AnalysisWindow.getFinished(owner)) {
            AnalysisWindow.runCancel(owner);
            return;
        }
        int result = ErrorDialogs.askConfirm(AnalysisWindow.getTitle(owner), AnalysisWindow.getFrame(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            AnalysisWindow.runClose(owner);
            if (tmpLn == null) return;
        }
        // Reached after yes whenever the shared strings are non-null, but then the result is
        // YES_OPTION, so cancel is skipped.
        if (result == JOptionPane.NO_OPTION) {
            AnalysisWindow.runCancel(owner);
        }
    }

}
