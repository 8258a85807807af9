/*
 * Closing the ReportWindow passes 0 to the consumer from contextOf, so the close behaves as that
 * consumer treats the value 0.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
    final ReportWindow owner;
    
    DialogCloseListener(ReportWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        ReportWindow.contextOf(owner).accept(0);
    }
}
