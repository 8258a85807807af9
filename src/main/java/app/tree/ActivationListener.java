/*
 * Tracks one MainFrame2 panel and its Workspace. Closing the window pops that workspace off
 * WindowStack. Every activation, including a refocus, runs the panel's worker again with the
 * panel's current previous and next actions.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActivationListener extends WindowAdapter {
    final MainFrame2 panel;
    final Workspace project;
    
    ActivationListener(MainFrame2 panel, Workspace project) {
        this.panel = panel;
        this.project = project;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        WindowStack.pop(project);
    }

    @Override
    public void windowActivated(WindowEvent e) {
        MainFrame2.getWorker(panel).run(MainFrame2.getPreviousAction(panel), MainFrame2.getNextAction(panel));
    }
}
