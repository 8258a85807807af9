/*
 * Runs on windowClosed, after the window is gone rather than while it closes, and resets
 * LogWindow's stored frame to null.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

final class FrameClosedListener extends WindowAdapter {
    FrameClosedListener() {
        super();
    }
    
    @Override
    public void windowClosed(WindowEvent e) {
        LogWindow.setFrame((JFrame)null);
    }
}
