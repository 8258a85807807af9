/*
 * Delegates close handling to MainWindow3.refreshTrees for the owner, so closing this window
 * refreshes the owner's trees.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseDelegateListener extends WindowAdapter {
    final MainWindow3 owner;
    
    private CloseDelegateListener(MainWindow3 owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        MainWindow3.refreshTrees(owner);
    }

}
