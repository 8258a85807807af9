/*
 * Clears its IntegerSpinner on each activation by passing the owner given at construction to
 * IntegerSpinner.clear.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearFieldAction
extends AbstractAction
{
    ClearFieldAction(IntegerSpinner owner) { this.owner = owner; }

    public void actionPerformed(ActionEvent ev) { IntegerSpinner.clear(this.owner); }

    final IntegerSpinner owner;
}
