package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DisposeOnCloseListener2 extends WindowAdapter {
    final PrintPreview owner;
    
    DisposeOnCloseListener2(PrintPreview owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        if (PrintPreview.getWindow(owner) != null) {
            PrintPreview.getWindow(owner).dispose();
        }
    }

}
