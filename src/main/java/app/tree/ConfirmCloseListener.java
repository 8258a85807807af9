/*
 * Guards closing a MainFrame3 and keeps its navigation buttons current. On close, an inactive
 * frame is cancelled at once; an active one prompts, commits on choice 0 and cancels on choice 1.
 * Each activation of the window has the button group update the back and forward buttons.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfirmCloseListener extends WindowAdapter
{
    final MainFrame3 owner;

    private ConfirmCloseListener(MainFrame3 owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        String context = ModelEntity.getActiveContext();
        if (!MainFrame3.isActiveOf(this.owner))
        {
            MainFrame3.cancelOf(this.owner);
            return;
        }
        int choice = ErrorDialogs.askConfirm(MainFrame3.getTitle(this.owner), MainFrame3.getFrame(this.owner).getGraphicsConfiguration());
        if (choice == 0)
        {
            MainFrame3.commitOf(this.owner);
            if (context == null)
                return;
        }
        if (choice == 1)
            MainFrame3.cancelOf(this.owner);
    }

    @Override
    public void windowActivated(WindowEvent event)
    {
        // Runs on every activation, so button states changed while another window had focus are
        // brought up to date.
        MainFrame3.getButtonGroup(this.owner).updateButtons(MainFrame3.getBackButton(this.owner), MainFrame3.getForwardButton(this.owner));
    }

    /**
     * The tag only selects this constructor; it delegates to the private one.
     */
    ConfirmCloseListener(MainFrame3 owner, MainFrame3AccessTag tag)
    {
        this(owner);
    }
}
