package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAndResetAction
extends AbstractAction
{
    CloseAndResetAction(EditorDialog	owner)
    {
        this.owner = owner;
        Messages.localize(this, resourceKey);
        setEnabled(EditorDialog.isReadOnly(owner) == false);
    }

    public void actionPerformed(ActionEvent ev)
    {
        EditorDialog.dialogOf(this.owner).dispose();
        if (EditorDialog.originalOf(this.owner) != null)
        EditorDialog.updateOriginalOf(this.owner);
        if (EditorDialog.editedOf(this.owner) != null)
        EditorDialog.updateEditedOf(this.owner);
    }

    final EditorDialog	owner;

    static {
        // Decodes the resource key
        final String s = "".intern();
        final char[] charArray = s.toCharArray();
        final int length = charArray.length;
        for (int i = 0; i < length; ++i) {
            switch (i % 7) {
                case 0:
                    charArray[i] ^= '\u001b' ^ '.';
                    break;
                case 1:
                    charArray[i] ^= '\u001b' ^ 'K';
                    break;
                case 2:
                    charArray[i] ^= '\u001b' ^ 'Q';
                    break;
                case 3:
                    charArray[i] ^= '\u001b' ^ '^';
                    break;
                case 4:
                    charArray[i] ^= '\u001b' ^ 'F';
                    break;
                case 5:
                    charArray[i] ^= '\u001b' ^ '\u0007';
                    break;
                default:
                    charArray[i] ^= '\u001b' ^ '=';
                    break;
            }
        }
        resourceKey = new String(charArray).intern();
    }

    static private final String	resourceKey;

}
