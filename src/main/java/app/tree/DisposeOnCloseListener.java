/*
 * Closing the window stores -1 as the ContentDialog's result and then disposes its dialog.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DisposeOnCloseListener extends WindowAdapter
{
    final ContentDialog owner;

    DisposeOnCloseListener(ContentDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        ContentDialog.setResult(this.owner, -1);
        ContentDialog.getDialog(this.owner).dispose();
    }
}
