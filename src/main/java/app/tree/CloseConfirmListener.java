/*
 * Handles the close button of an EntryEditDialog. With no changes it cancels at once; otherwise it
 * asks the user, saves on choice 0, cancels on choice 1 and does nothing here for any other value.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseConfirmListener extends WindowAdapter
{
    final EntryEditDialog owner;

    private CloseConfirmListener(EntryEditDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        boolean directClose = WindowUtils.isDirectClose();
        if (!EntryEditDialog.callIsChanged(this.owner))
        {
            EntryEditDialog.callCancel(this.owner);
            return;
        }
        // The prompt is titled with the dialog's title and placed on the dialog's own graphics
        // configuration, so it opens on the same screen.
        int choice = ErrorDialogs.askConfirm(EntryEditDialog.getTitle(this.owner), EntryEditDialog.getDialog(this.owner).getGraphicsConfiguration());
        if (choice == 0)
        {
            EntryEditDialog.callSave(this.owner);
            if (!directClose)
                return;
        }
        if (choice == 1)
            EntryEditDialog.callCancel(this.owner);
    }

    /**
     * The access tag is ignored; construction goes through the private constructor.
     */
    CloseConfirmListener(EntryEditDialog owner, EntryEditDialogAccessTag tag)
    {
        this(owner);
    }
}
