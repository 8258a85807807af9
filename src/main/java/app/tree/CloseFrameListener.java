/*
 * Closing the window records -1 as the BorderedDialog's result and then disposes its dialog.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseFrameListener extends WindowAdapter
{
    final BorderedDialog owner;

    CloseFrameListener(BorderedDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        BorderedDialog.setResult(this.owner, -1);
        BorderedDialog.getDialog(this.owner).dispose();
    }
}
