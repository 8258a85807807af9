package app.tree;

import javax.swing.JToggleButton;

class ToggleRow {
    private final int index;
    final Column option;
    final JToggleButton toggle;

    ToggleRow(int idx, Column o, JToggleButton btn) {
        index = idx;
        option = o;
        toggle = btn;
    }

    static int getIndex(ToggleRow row) {
        return row.index;
    }
}
