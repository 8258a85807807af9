/*
 * On action, builds entry details from the owner panel's title text and applies them as the
 * panel's selections.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TextActionListener implements ActionListener {
    final EntryEditPanel owner;

    TextActionListener(EntryEditPanel paramEntryEditPanel) {
        this.owner = paramEntryEditPanel;
    }


    @Override
    public void actionPerformed(ActionEvent paramActionEvent) {
        // The first argument is always the fixed value "2". Only the title text varies between
        // calls.
        EntryDetails id = EntryDetails.create("2", EntryEditPanel.getTitleField(this.owner).getText());

        EntryEditPanel.applySelections(this.owner, id);
    }
}
