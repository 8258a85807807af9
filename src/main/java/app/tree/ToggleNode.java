package app.tree;

import javax.swing.JToggleButton;

class ToggleNode {

    final OptionTree owner;
    final Attribute item;
    final JToggleButton button;
    private final int index;

    ToggleNode(OptionTree owner, int index, Attribute item, JToggleButton button) {
        this.owner = owner;
        this.index = index;
        this.item = item;
        this.button = button;
    }

    static int getIndex(ToggleNode node) {
        return node.index;
    }
}
