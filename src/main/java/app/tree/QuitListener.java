/*
 * Guards closing a ProfileTreeDialog. Without changes it cancels immediately; with changes it
 * prompts, commits on choice 0 and cancels on choice 1, and any other answer results in no action
 * from this handler.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class QuitListener extends WindowAdapter
{
    final ProfileTreeDialog owner;

    private QuitListener(ProfileTreeDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        boolean promptEnabled = WindowUtils.isPromptEnabled();
        if (!ProfileTreeDialog.hasChangesFor(this.owner))
        {
            ProfileTreeDialog.cancelFor(this.owner);
            return;
        }
        // The prompt shows the dialog's title on its frame's graphics configuration, so it opens
        // on that screen.
        int choice = ErrorDialogs.askConfirm(ProfileTreeDialog.getTitle(this.owner), ProfileTreeDialog.getFrame(this.owner).getGraphicsConfiguration());
        if (choice == 0)
        {
            ProfileTreeDialog.commitFor(this.owner);
            if (promptEnabled)
                return;
        }
        if (choice == 1)
            ProfileTreeDialog.cancelFor(this.owner);
    }

    /**
     * The tag exists only to pick this constructor; it is not kept.
     */
    QuitListener(ProfileTreeDialog owner, ProfileTreeDialogAccessTag tag)
    {
        this(owner);
    }
}
