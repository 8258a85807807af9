package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetAndCloseAction
extends AbstractAction
{
    ResetAndCloseAction(EditorDialog owner)
    {
        this.owner = owner;
        Messages.localize(this, resourceKey);
        setEnabled(EditorDialog.isReadOnly(owner) == false);
    }

    public void actionPerformed(ActionEvent ev)
    {
        EditorDialog.dialogOf(this.owner).dispose();
        EditorDialog.setOriginal(this.owner, null);
        EditorDialog.setEdited(this.owner, null);
        EditorDialog.notifyListenerOf(this.owner);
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
                    charArray[i] ^= '{' ^ '4';
                    break;
                case 1:
                    charArray[i] ^= '{' ^ '7';
                    break;
                case 2:
                    charArray[i] ^= '{' ^ ')';
                    break;
                case 3:
                    charArray[i] ^= '{' ^ '\u000e';
                    break;
                case 4:
                    charArray[i] ^= '{' ^ '`';
                    break;
                case 5:
                    charArray[i] ^= '{' ^ '>';
                    break;
                default:
                    charArray[i] ^= '{' ^ '\u0019';
                    break;
            }
        }
        resourceKey = new String(charArray).intern();
    }

    static private final String	resourceKey;

}
