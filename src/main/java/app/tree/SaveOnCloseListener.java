/*
 * Handles closing a ProfileEditDialog. With no changes it cancels; otherwise it prompts the user,
 * saves on choice 0, cancels on choice 1, and for any other value this handler does nothing.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SaveOnCloseListener extends WindowAdapter
{
    final ProfileEditDialog owner;

    private SaveOnCloseListener(ProfileEditDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        boolean directClose = WindowUtils.isDirectClose();
        if (!ProfileEditDialog.hasChangesFor(this.owner))
        {
            ProfileEditDialog.cancelFor(this.owner);
            return;
        }
        // The confirmation is titled after the dialog and shown on its frame's screen.
        int choice = ErrorDialogs.askConfirm(ProfileEditDialog.getTitle(this.owner), ProfileEditDialog.getFrame(this.owner).getGraphicsConfiguration());
        if (choice == 0)
        {
            ProfileEditDialog.saveFor(this.owner);
            if (!directClose)
                return;
        }
        if (choice == 1)
            ProfileEditDialog.cancelFor(this.owner);
    }

    /**
     * This constructor drops the tag and calls the private constructor.
     */
    SaveOnCloseListener(ProfileEditDialog owner, ProfileEditDialogAccessTag tag)
    {
        this(owner);
    }
}
