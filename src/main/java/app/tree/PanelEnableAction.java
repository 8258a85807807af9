/*
 * Swing action that re-evaluates the enabled state of an EntryEditorPanel's type combo box each
 * time it fires.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PanelEnableAction extends AbstractAction {
    final EntryEditorPanel panel;

    PanelEnableAction(EntryEditorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The combo is enabled only when the panel is not read-only and the override checkbox is
        // unchecked.
        EntryEditorPanel.getTypeCombo(this.panel).setEnabled(!EntryEditorPanel.isReadOnly(this.panel) && !EntryEditorPanel.getOverrideCheck(this.panel).isSelected());
    }
}
