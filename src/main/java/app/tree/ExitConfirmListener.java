/*
 * Handles the close button of an EntryEditorDialog. A clean editor is cancelled at once; a dirty
 * one asks the user, saves on choice 0, cancels on choice 1 and otherwise takes no action here.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitConfirmListener extends WindowAdapter
{
    final EntryEditorDialog owner;

    private ExitConfirmListener(EntryEditorDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        boolean promptEnabled = WindowUtils.isPromptEnabled();
        if (!EntryEditorDialog.callIsDirty(this.owner))
        {
            EntryEditorDialog.callCancel(this.owner);
            return;
        }
        // The question carries the dialog's title and opens on the dialog's graphics
        // configuration, the same screen as the dialog.
        int choice = ErrorDialogs.askConfirm(EntryEditorDialog.getTitle(this.owner), EntryEditorDialog.getDialog(this.owner).getGraphicsConfiguration());
        if (choice == 0)
        {
            EntryEditorDialog.callSave(this.owner);
            if (promptEnabled)
                return;
        }
        if (choice == 1)
            EntryEditorDialog.callCancel(this.owner);
    }

    /**
     * Tag is ignored; this forwards to the private constructor.
     */
    ExitConfirmListener(EntryEditorDialog owner, EntryEditorDialogAccessTag tag)
    {
        this(owner);
    }
}
