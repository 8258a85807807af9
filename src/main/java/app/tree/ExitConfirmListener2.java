/*
 * Always asks before the HelpWindow closes. A yes answer invokes close, a no answer invokes
 * cancel, and any other answer, including a closed prompt, invokes neither.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ExitConfirmListener2 extends WindowAdapter {
    final HelpWindow owner;
    
    private ExitConfirmListener2(HelpWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        boolean isTestMode = AppConfig.isExitPromptEnabled();
        int result = ErrorDialogs.askConfirm(HelpWindow.getTitle(owner), HelpWindow.getFrame(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            HelpWindow.invokeClose(owner);
            if (!isTestMode) return;
        }
        // A yes result never equals NO_OPTION, so close and cancel are never both invoked.
        if (result == JOptionPane.NO_OPTION) {
            HelpWindow.invokeCancel(owner);
        }
    }

}
