/*
 * Turns a tree selection into a click on the checkbox or radio button stored in the selected node,
 * then clears that selection again. Each newly added path is handled on its own: an enabled
 * checkbox flips, an enabled radio button becomes selected, and choosing one of the owner's three
 * linked radio buttons enables or disables its two dependent controls together.
 */
package app.tree;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

// Triggers the selected event on the related checkbox/radiobutton
class CheckBoxSyncListener implements TreeSelectionListener {

    final OptionsPanel owner;

    private CheckBoxSyncListener(OptionsPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent e) {
        boolean shouldStop = WindowUtils.shouldStop();
        TreePath[] paths = e.getPaths();
        if (paths == null) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            try {
                // Paths being deselected are skipped; this also covers the event fired by
                // removeSelectionPath below, so that call does not toggle the control a second
                // time.
                if (e.isAddedPath(i)) {
                    TreePath modifiedPath = paths[i];
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) modifiedPath.getLastPathComponent();
                    Object userObject = node.getUserObject();
                    if (userObject instanceof JCheckBox) {
                        JCheckBox checkBox = (JCheckBox) userObject;
                        if (checkBox.isEnabled()) {
                            checkBox.setSelected(!checkBox.isSelected());
                        }
                    }
                    if (userObject instanceof JRadioButton) {
                        JRadioButton button = (JRadioButton) userObject;
                        if (button.isEnabled()) {
                            button.setSelected(true);
                        }
                        if (button == OptionsPanel.getDisablingRadio(owner) ||
                                button == OptionsPanel.getEnablingRadio(owner)
                                || button == OptionsPanel.getOtherEnablingRadio(owner)) {
                            // Both dependents follow this one flag, so they are always enabled or
                            // disabled together.
                            boolean isEnabled = false;
                            if (OptionsPanel.getEnablingRadio(owner).isSelected()
                                    || OptionsPanel.getOtherEnablingRadio(owner).isSelected()) {
                                isEnabled = true;
                            }
                            OptionsPanel.getDependentControl(owner).setEnabled(isEnabled);
                            OptionsPanel.getOtherDependentControl(owner).setEnabled(isEnabled);
                        }
                    }
                    // Dropping the selection lets a second click on the same row fire another
                    // selection event; the repaint shows the new state.
                    OptionsPanel.getTree(owner).removeSelectionPath(paths[i]);
                    OptionsPanel.getTree(owner).repaint();
                }
            } catch (Exception ex) {
                // Empty on purpose
            }
            // When shouldStop reported true at entry, only the first path is processed.
            if (shouldStop) {
                break;
            }
        }
    }

    /**
     * Package-private route to the private constructor; the tag argument is ignored.
     */
    CheckBoxSyncListener(OptionsPanel owner, TreeListenerTag tag) {
        this(owner);
    }
}
