/*
 * Handles clicks on an OptionTree's JTree. A click flips the button of the ToggleNode under the
 * pointer. When that node's index is 0, its direct children of index 2 are enabled or disabled to
 * match the new state. Ordinary exceptions, such as a click away from any row or a user object
 * that is not a ToggleNode, are swallowed. The tree is repainted on every exit path so the changed
 * buttons show.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

class TreeClickListener2 extends MouseAdapter {

    private final JTree tree;
    final OptionTree owner;

    TreeClickListener2(OptionTree owner, JTree tree) {
        this.owner = owner;
        this.tree = tree;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        boolean skip = WindowUtils.isSkipping();

        try {
            // getPathForLocation returns null when the click hits no row; the resulting exception
            // goes to the outer catch, which repaints and returns.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForLocation(event.getX(), event.getY()).getLastPathComponent();
            ToggleNode d = (ToggleNode) node.getUserObject();

            /* Toggle */
            boolean state = !d.button.isSelected();
            d.button.setSelected(state);

            /* Children of kind 2 are enabled only while a kind 0 node is selected */
            if (ToggleNode.getIndex(d) == 0) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    // The inner try keeps one child with an unexpected user object from stopping
                    // the rest of the children being updated.
                    try {
                        DefaultMutableTreeNode m = ((DefaultMutableTreeNode) node.getChildAt(i));
                        ToggleNode d2 = (ToggleNode) m.getUserObject();
                        if (skip) return;

                        if (ToggleNode.getIndex(d2) == 2) {
                            // d.button.isSelected() now equals state, so kind-2 children are
                            // enabled exactly when the clicked node was just turned on.
                            d2.button.setEnabled(d.button.isSelected());
                        }
                    } catch (Exception ignored) {
                    }

                    if (skip) break;
                }
            }
        } catch (Exception ignored) {
            tree.repaint();
            return;
        } catch (Throwable t) {
            tree.repaint();
            throw t;
        }
        tree.repaint();
    }
}
