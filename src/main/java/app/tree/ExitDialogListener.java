/*
 * Handles closing a TreeTableDialog. An unmodified dialog is cancelled without a prompt and
 * without logging. A modified one is confirmed: yes saves and closes, and no cancels. After any
 * prompt, _logText is printed through AppLog exactly once, either before the early return or at
 * the end.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class ExitDialogListener extends WindowAdapter {
    final TreeTableDialog owner;
    /**
     * Set once in the static initializer below and only printed, never changed afterwards.
     */
    private static final String _logText;

    private ExitDialogListener(TreeTableDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        int[] tmp = TreeNode5.getGuard();
        if (!owner.isModified()) {
            TreeTableDialog.triggerCancel(owner);
            return;
        }
        int result = ErrorDialogs.askConfirm(TreeTableDialog.getTitle(owner), TreeTableDialog.getFrame(owner).getGraphicsConfiguration());
        if (result == JOptionPane.YES_OPTION) {
            TreeTableDialog.triggerSaveAndClose(owner);
            if (tmp != null) {
                AppLog.printLine(_logText);
                return;
            }
        }
        if (result == JOptionPane.NO_OPTION) {
            TreeTableDialog.triggerCancel(owner);
        }
        AppLog.printLine(_logText);
    }
    
    // decodes the string constant
    static {
        char[] __data = "".toCharArray();
        // Each character is XORed with 26 combined with one of seven masks picked by i % 7, so the
        // masks repeat every seven characters. For example, the character at index 8 uses the mask
        // for remainder 1.
        for (int i = 0, __limit = __data.length; i < __limit; i++) __data[i] = (char)(
                __data[i] ^ ( 26 ^ ( 
                i % 7 == 0 ? 0x28 : 
                i % 7 == 1 ? 0x1B : 
                i % 7 == 2 ? 0x55 : 
                i % 7 == 3 ? 0x5D : 
                i % 7 == 4 ? 0x08 : 
                i % 7 == 5 ? 0x49 : 0x0F)));
                // Interning makes the result the pooled instance shared with any equal string
                // literal.
                _logText = new String(__data).intern();
    }

}
