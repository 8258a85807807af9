/*
 * Always asks before the EntryEditor closes, with no check beforehand. A yes answer invokes save,
 * a no answer invokes cancel, and any other answer, such as a dismissed dialog, triggers neither.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ConfirmCloseListener2 extends WindowAdapter {
    final EntryEditor owner;
    
    private ConfirmCloseListener2(EntryEditor owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        boolean isTestMode = AppConfig.isConfirmEnabled();
        int result = ErrorDialogs.askConfirm(EntryEditor.getTitle(owner), EntryEditor.getFrame(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            EntryEditor.invokeSave(owner);
            if (isTestMode) return;
        }
        // After a yes the result cannot equal NO_OPTION, so save and cancel never run together.
        if (result == JOptionPane.NO_OPTION) {
            EntryEditor.invokeCancel(owner);
        }
    }

}
