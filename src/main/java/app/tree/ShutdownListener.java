/*
 * Handles closing a ProjectWindow. A window with no unsaved changes reverts at once; otherwise the
 * user is asked, with the project name as title, and choice 0 saves while choice 1 reverts. Any
 * other value leaves the window alone.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ShutdownListener extends WindowAdapter
{
    final ProjectWindow owner;

    private ShutdownListener(ProjectWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        boolean directClose = WindowUtils.isDirectClose();
        if (!ProjectWindow.invokeIsDirty(this.owner))
        {
            ProjectWindow.invokeRevert(this.owner);
            return;
        }
        // The prompt opens on the project window's graphics configuration, on the same screen.
        int choice = ErrorDialogs.askConfirm(ProjectWindow.getProjectName(this.owner), ProjectWindow.getFrame(this.owner).getGraphicsConfiguration());
        if (choice == 0)
        {
            ProjectWindow.invokeSave(this.owner);
            if (!directClose)
                return;
        }
        if (choice == 1)
            ProjectWindow.invokeRevert(this.owner);
    }

    /**
     * The ClearIconRenderer argument is ignored; construction goes through the private
     * constructor.
     */
    ShutdownListener(ProjectWindow owner, ClearIconRenderer tag)
    {
        this(owner);
    }
}
