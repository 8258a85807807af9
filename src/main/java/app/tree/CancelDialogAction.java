/*
 * Swing action that stores result code 2 on its ContentDialog and then disposes that dialog's
 * window; the key passed to Messages.bind is computed once, in the static block.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelDialogAction extends AbstractAction {
    final ContentDialog dialog;
    private static final String actionKey;

    // decodes the action key
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            // The guard leaves before the do-while body, which would otherwise read chars[0] on an
            // empty array.
            if (chars.length == 0) break;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 9;
                    break;
                case 5:
                    mask = 86;
                    break;
                default:
                    mask = 33;
                    break;
            }
            // Each char is XORed with 13 ^ mask; for example, index 9 gives 9 % 7 = 2, so mask is
            // 66 and 13 ^ 66 = 79.
            chars[index] = (char) (chars[index] ^ (13 ^ mask));
            index++;
        } while (index < chars.length);
        actionKey = new String(chars).intern();
    }

    CancelDialogAction(ContentDialog dialog) {
        this.dialog = dialog;
        Messages.bind(this, actionKey);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The result is set before dispose, so it is already in place when the window goes away.
        ContentDialog.setResult(this.dialog, 2);
        ContentDialog.getDialog(this.dialog).dispose();
    }
}
