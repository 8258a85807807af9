/*
 * Closing stores JOptionPane.CLOSED_OPTION as the BorderedDialog's result before disposing the
 * dialog. A caller reading the result afterwards sees a close rather than a button choice.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class DisposeAfterCloseListener extends WindowAdapter {
    final BorderedDialog owner;
    
    DisposeAfterCloseListener(BorderedDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        BorderedDialog.setResult(owner, JOptionPane.CLOSED_OPTION);
        BorderedDialog.getDialog(owner).dispose();
    }
}
