/*
 * Keeps a static list of open frames so a theme change can be reapplied to all of them, and ends
 * the program once the last one is closed.
 */
package app.tree;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class WindowRegistry {

    private static List<Window> windows = new ArrayList();

    public WindowRegistry() {
    }

    public static void register(JFrame frame) {
        windows.add(frame);
    }

    public static void refreshAll() {
        UiTheme.install();
        boolean shouldStop = WindowUtils.shouldStop();
        for (Window window : windows) {
            try {
                // A failure on one window is logged and the remaining windows are still updated.
                SwingUtilities.updateComponentTreeUI(window);
            } catch (Exception ex) {
                AppLog.wrap(ex);
            }
            if (shouldStop) {
                break;
            }
        }
    }

    public static void close(JFrame frame) {
        if (frame == null) {
            return;
        }
        frame.dispose();
        windows.remove(frame);
        WindowStack.removeStacksOf(frame);
        // Exit follows whenever the list ends up empty, even if the frame closed was never
        // registered.
        if (windows.isEmpty()) {
            System.exit(0);
        }
    }
}
