/*
 * Handles a double-click on the owner's component by opening an allocation dialog and, if it is
 * accepted, writing the edited source back into the owner. Single clicks are ignored. Otherwise
 * the properties of every node in the owner's tree are merged into one Attributes2. That set is
 * handed, with the owner's source and target, to an AllocationTablePanel. The dialog title is
 * formatted from the owner's name and value fields. Owner state changes only when the dialog
 * returns 0.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickHandler extends MouseAdapter {
    final ComponentUtil owner;
    /**
     * Built once in the static block below and used as the String.format pattern for the dialog
     * title.
     */
    private static final String dialogFormat;

    static {
        // Decodes the dialog format string
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            // A do-while runs its body before testing, so an empty array must exit here or
            // chars[0] would throw.
            if (chars.length == 0) break;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 40;
                    break;
                case 4:
                    mask = 120;
                    break;
                case 5:
                    mask = 77;
                    break;
                default:
                    mask = 23;
                    break;
            }
            // Each char is XORed with 36 ^ mask, and the mask cycles through seven values by index
            // mod 7, so the same position in every 7-char run shares a key.
            chars[index] = (char) (chars[index] ^ (36 ^ mask));
            index++;
        } while (index < chars.length);
        dialogFormat = new String(chars).intern();
    }

    private DoubleClickHandler(ComponentUtil owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        // When TreeNode5's guard is null, the node loop below stops after merging the first node's
        // properties.
        boolean valid = TreeNode5.getGuard() != null;
        if (mouseEvent.getClickCount() < 2) return;
        Attributes2 props = new Attributes2();
        for (NameNode2 node : ComponentUtil.treeOf(this.owner).nodes()) {
            props.add(node.getProperties());

            if (!valid) break;
        }

        AllocationTablePanel panel = new AllocationTablePanel(ComponentUtil.sourceOf(this.owner), props, ComponentUtil.targetOf(this.owner));
        // The name field text fills the first format argument and the value field text fills the
        // second.
        String message = String.format(dialogFormat, ComponentUtil.nameField(this.owner).getText(), ComponentUtil.valueField(this.owner).getText());
        BorderedDialog dialog = new BorderedDialog(message, panel.createPanel(), Messages.parentFor(mouseEvent));
        // Only a result of 0 writes anything back, so cancelling discards edits made in the panel.
        if (dialog.show() == 0) {
            ComponentUtil.setSource(this.owner, panel.getSource());
            // This runs after setSource so that applyResult receives the source the panel just
            // produced, not the previous one.
            ComponentUtil.applyResult(this.owner, ComponentUtil.resultOf(this.owner), ComponentUtil.sourceOf(this.owner));
            ComponentUtil.setModified(this.owner, true);
        }
    }
}
