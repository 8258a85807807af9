/*
 * Swing action for a DialogFrame button: when fired it sets the owner's accepted flag to true
 * through DialogFrame.setAccepted and then disposes the owner window.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction3 extends AbstractAction
{
	final DialogFrame owner;

	CancelAction3(final DialogFrame owner, final String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        DialogFrame.setAccepted(this.owner, true);
        this.owner.dispose();
    }
}
