/*
 * On close the PaintDelegate's window is disposed when it is non-null. getWindow is read twice, so
 * the check relies on it returning the same window both times.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DisposeWindowListener extends WindowAdapter {
    final PaintDelegate owner;
    
    DisposeWindowListener(PaintDelegate owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        if (PaintDelegate.getWindow(owner) != null) {
            PaintDelegate.getWindow(owner).dispose();
        }
    }

}
