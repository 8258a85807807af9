/*
 * Closing the AnalysisWindow2 passes 0 to the consumer from getContext, so the close acts as that
 * consumer handles 0.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PanelCloseListener extends WindowAdapter {
    final AnalysisWindow2 owner;
    
    PanelCloseListener(AnalysisWindow2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        AnalysisWindow2.getContext(owner).accept(0);
    }
}
