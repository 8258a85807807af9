/*
 * Bundles a tree option with its toggle button and a position index read through getIndex.
 */
package app.tree;

import javax.swing.JToggleButton;

class ToggleRow {
    private final int index;
    final TreeNode5 option;
    final JToggleButton toggle;

    ToggleRow(int idx, TreeNode5 o, JToggleButton btn) {
        index = idx;
        option = o;
        toggle = btn;
    }

    static int getIndex(ToggleRow row) {
        return row.index;
    }
}
