/*
 * Resets its IntegerSpinner on each activation by passing the owner given at construction to
 * IntegerSpinner.reset.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetFieldAction
extends AbstractAction
{
    ResetFieldAction(IntegerSpinner owner)		{ this.owner = owner; }

    public void actionPerformed(ActionEvent ev)	{ IntegerSpinner.reset(this.owner); }

    final IntegerSpinner owner;
}
