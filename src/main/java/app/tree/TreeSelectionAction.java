/*
 * Applies actionName to the action through Messages. When fired, it calls the tree's selectRows
 * with the constant 2, the current selection rows and false, then sets the panel's progress bar to
 * 1.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TreeSelectionAction extends AbstractAction {
    private static final String actionName;

    static {
        // Decodes the encoded action name.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 53;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (2 ^ mask));
            index++;
        } while (index < chars.length);
        actionName = new String(chars).intern();
    }

    /**
     * No setEnabled call is made, so the action keeps AbstractAction's default enabled state.
     */
    TreeSelectionAction(MainWindow treePanel) {
        this.treePanel = treePanel;
        Messages.applyTo(this, actionName);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        MainWindow.getTree(treePanel).selectRows(2, MainWindow.getTree(treePanel).getSelectionRows(), false);
        // The progress update runs only after selectRows returns, and it always passes the fixed
        // value 1.
        MainWindow.getProgressBar(treePanel).setProgress(1);
    }

    final MainWindow treePanel;
}
