/*
 * Delegates the close request to MainWindow2.closeOwner for the owner.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseDelegate extends WindowAdapter {
    final MainWindow2 owner;
    
    WindowCloseDelegate(MainWindow2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        MainWindow2.closeOwner(owner);
    }
}
