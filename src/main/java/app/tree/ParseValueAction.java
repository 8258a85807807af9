/*
 * Parses the owning IntegerSpinner's trimmed text as a decimal int and sets it as the spinner's
 * value.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ParseValueAction
extends AbstractAction
{
    ParseValueAction(IntegerSpinner owner)	{ this.owner = owner; }

    public void actionPerformed(ActionEvent	ev)
    {
        try	{
            String s = IntegerSpinner.getTextField(this.owner).getText().trim();
            int i = Integer.parseInt(s);
            this.owner.setValue(i);
        } catch (NumberFormatException x) {
            IntegerSpinner.invalidInput(this.owner);
        }
    }

    final IntegerSpinner owner;
}
