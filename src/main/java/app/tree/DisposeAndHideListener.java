/*
 * On close the DialogFrame is flagged hidden and then disposed, so the flag is already true while
 * dispose runs.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DisposeAndHideListener extends WindowAdapter {
    final DialogFrame owner;
    
    DisposeAndHideListener(DialogFrame owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        DialogFrame.setHidden(owner, true);
        owner.dispose();
    }

}
