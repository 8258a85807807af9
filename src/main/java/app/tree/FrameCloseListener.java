/*
 * Delegates all close handling to ScoreDialog.disposeOf for the owning dialog.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloseListener extends WindowAdapter {
    final ScoreDialog owner;
    
    FrameCloseListener(ScoreDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        ScoreDialog.disposeOf(owner);
    }

}
