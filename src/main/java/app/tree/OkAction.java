/*
 * Swing action for a DialogFrame confirm button: it closes the dialog only when verifyInput
 * returns true, setting the accepted flag to false first.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction extends AbstractAction
{
	final DialogFrame owner;

	OkAction(final DialogFrame owner, final String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        if (this.owner.verifyInput()) {
            DialogFrame.setAccepted(this.owner, false);
            this.owner.dispose();
        }
    }
}
