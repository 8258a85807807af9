/*
 * On close the CenterMarkRenderer's window is disposed if there is one, and a null window is
 * skipped. getWindow is called twice, so the null check holds only if both calls return the same
 * window.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DisposeOnCloseListener2 extends WindowAdapter {
    final CenterMarkRenderer owner;
    
    DisposeOnCloseListener2(CenterMarkRenderer owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        if (CenterMarkRenderer.getWindow(owner) != null) {
            CenterMarkRenderer.getWindow(owner).dispose();
        }
    }

}
