/*
 * Unnamed Swing action linking an EditableItem to an EntryEditPanel; each firing reads the item's
 * current group and passes it to EntryEditPanel.applySelections.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectAction extends AbstractAction
{
	final EditableItem source;
	final EntryEditPanel owner;

	SelectAction(final EntryEditPanel owner, final EditableItem source) {
        super();
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        EntryEditPanel.applySelections(this.owner, this.source.getGroup());
    }
}
