package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshTableAction
extends AbstractAction
{
    RefreshTableAction(TableMouseHandler owner, boolean selectedItemOnly)
    {
        this.owner = owner;
        this.onlySelected = selectedItemOnly;
        if (selectedItemOnly == true)
            Messages.localize(this, keys[0]);
        else
            Messages.localize(this, null, Messages.lookup(keys[1]), null);
    }

    public void actionPerformed(ActionEvent ev)
    {
        if (TableMouseHandler.getSelectedItem(this.owner) != null) {
            TableMouseHandler.getSelectedItem(this.owner).apply(null, TreeTablePanel.profileOf(this.owner.owner), this.onlySelected);
            TreeTablePanel.modelOf(this.owner.owner).commitChanges();
            TreeTablePanel.modelOf(this.owner.owner).fireTableDataChanged();
        }
    }

    final TableMouseHandler	owner;
    private final boolean	onlySelected;

    static private final String[]	keys;

    static {
        // Unpacks the length-prefixed, XOR-masked key table
        final String[] keys2 = new String[2];
        int n = 0;
        final String temp = "";
        final int length = "".length();
        char c = '\u0007';
        int beginIndex = -1;
        while (true) {
            if (temp.isEmpty()) break;
            beginIndex++;
            final char[] charArray = temp.substring(beginIndex, beginIndex + c).toCharArray();
            for (int k = 0; k < charArray.length; ++k) {
                switch (k % 7) {
                    case 0:
                        charArray[k] ^= 59 ^ 35;
                        break;
                    case 1:
                        charArray[k] ^= 59 ^ 91;
                        break;
                    case 2:
                        charArray[k] ^= 59 ^ 35;
                        break;
                    case 3:
                        charArray[k] ^= 59 ^ 77;
                        break;
                    case 4:
                        charArray[k] ^= 59 ^ 22;
                        break;
                    case 5:
                        charArray[k] ^= 59 ^ 13;
                        break;
                    default:
                        charArray[k] ^= 59 ^ 126;
                        break;
                }
            }
            keys2[n++] = new String(charArray).intern();
            if ((beginIndex += c) < length) {
                c = temp.charAt(beginIndex);
                continue;
            }
            break;
        }
        keys = keys2;
    }
}
