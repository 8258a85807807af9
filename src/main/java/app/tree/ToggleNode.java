/*
 * Holds one toggle button together with the option item it belongs to, its owning tree and a fixed
 * index, read back through getIndex.
 */
package app.tree;

import javax.swing.JToggleButton;

class ToggleNode {

    final OptionTree owner;
    final TreeNode4 item;
    final JToggleButton button;
    private final int index;

    ToggleNode(OptionTree owner, int index, TreeNode4 item, JToggleButton button) {
        this.owner = owner;
        this.index = index;
        this.item = item;
        this.button = button;
    }

    static int getIndex(ToggleNode node) {
        return node.index;
    }
}
