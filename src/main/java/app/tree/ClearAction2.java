/*
 * Unnamed Swing action bound to a ConfigEditor; firing it calls ConfigEditor.syncModel on that
 * editor, so the work and any state live in the editor.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearAction2 extends AbstractAction
{
	final ConfigEditor owner;

	ClearAction2(final ConfigEditor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        ConfigEditor.syncModel(this.owner);
    }
}
