/*
 * Closes an EditorDialog's window: the constructor names the action from a resource key, and each
 * activation disposes the dialog reached through the owner.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelDialogAction2
extends AbstractAction
{
    CancelDialogAction2(EditorDialog owner)
    {
        this.owner = owner;
        // resourceKey is already set here, because the static initializer runs when the class
        // loads, before any constructor.
        Messages.localize(this, resourceKey);
    }

    public void actionPerformed(ActionEvent ev)
    {
        // Only the window is disposed; the owner's original and edited values are left unchanged.
        EditorDialog.dialogOf(this.owner).dispose();
    }

    final EditorDialog	owner;

    static {
        // Decodes the resource key
        final String s = "".intern();
        final char[] charArray = s.toCharArray();
        final int length = charArray.length;
        // Each character is XORed with a mask chosen by its index modulo 7, so index 8 uses the
        // case 1 mask.
        for (int i = 0; i < length; ++i) {
            switch (i % 7) {
                case 0:
                    charArray[i] ^= 'v' ^ 'E';
                    break;
                case 1:
                    charArray[i] ^= 'v' ^ '\u001c';
                    break;
                case 2:
                    charArray[i] ^= 'v' ^ '\u001d';
                    break;
                case 3:
                    charArray[i] ^= 'v' ^ '\u001c';
                    break;
                case 4:
                    charArray[i] ^= 'v' ^ 'k';
                    break;
                case 5:
                    charArray[i] ^= 'v' ^ 'y';
                    break;
                default:
                    charArray[i] ^= 'v' ^ 'd';
                    break;
            }
        }
        resourceKey = new String(charArray).intern();
    }

    static private final String	resourceKey;

}
