/*
 * Closing a DialogFrame2 always asks for confirmation, with no check for changes first; choice 0
 * requests the close, choice 1 cancels, and any other value leaves the frame as it is here.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitListener extends WindowAdapter
{
    final DialogFrame2 owner;

    private ExitListener(DialogFrame2 owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        boolean skipPrompt = AppConfig.isSkipPrompt();
        // The prompt uses the frame's title and opens on the frame's screen.
        int choice = ErrorDialogs.askConfirm(DialogFrame2.getTitle(this.owner), DialogFrame2.getFrame(this.owner).getGraphicsConfiguration());
        if (choice == 0)
        {
            DialogFrame2.requestClose(this.owner);
            if (skipPrompt)
                return;
        }
        if (choice == 1)
            DialogFrame2.cancelFrom(this.owner);
    }

    /**
     * The access tag is discarded after selecting this constructor.
     */
    ExitListener(DialogFrame2 owner, DialogFrame2AccessTag tag)
    {
        this(owner);
    }
}
