/*
 * Handles closing a PendingChangesWindow. An inactive window is left alone, one without changes is
 * discarded, and otherwise the user is asked: choice 0 commits the changes, choice 1 discards
 * them, and any other value takes no action here.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter
{
    final PendingChangesWindow owner;

    private WindowCloseListener(PendingChangesWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        boolean directClose = WindowUtils.isDirectClose();
        // When the window is not active the handler returns before any check or prompt.
        if (!PendingChangesWindow.isActive(this.owner))
            return;
        if (!PendingChangesWindow.hasChangesOf(this.owner))
        {
            PendingChangesWindow.discardOf(this.owner);
            return;
        }
        // The prompt takes the window's title and opens on its frame's graphics configuration.
        int choice = ErrorDialogs.askConfirm(PendingChangesWindow.getTitle(this.owner), PendingChangesWindow.getFrame(this.owner).getGraphicsConfiguration());
        if (choice == 0)
        {
            PendingChangesWindow.commitChangesOf(this.owner);
            if (!directClose)
                return;
        }
        if (choice == 1)
            PendingChangesWindow.discardOf(this.owner);
    }

    /**
     * The tag only selects this constructor and is not stored.
     */
    WindowCloseListener(PendingChangesWindow owner, PendingChangesWindowAccessTag tag)
    {
        this(owner);
    }
}
