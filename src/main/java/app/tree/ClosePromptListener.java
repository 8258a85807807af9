/*
 * Guards closing a RuleEditorDialog. An unchanged editor is cancelled straight away; a changed one
 * prompts the user, saves on choice 0 and cancels on choice 1, while any other answer leaves the
 * editor untouched by this handler.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosePromptListener extends WindowAdapter
{
    final RuleEditorDialog owner;

    private ClosePromptListener(RuleEditorDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        boolean promptEnabled = WindowUtils.isPromptEnabled();
        if (!RuleEditorDialog.isChangedOf(this.owner))
        {
            RuleEditorDialog.invokeCancel(this.owner);
            return;
        }
        // The confirmation uses the editor's title and its frame's graphics configuration, so it
        // appears on that frame's screen.
        int choice = ErrorDialogs.askConfirm(RuleEditorDialog.getTitle(this.owner), RuleEditorDialog.getFrame(this.owner).getGraphicsConfiguration());
        if (choice == 0)
        {
            RuleEditorDialog.invokeSave(this.owner);
            if (promptEnabled)
                return;
        }
        if (choice == 1)
            RuleEditorDialog.invokeCancel(this.owner);
    }

    /**
     * The tag argument is not stored; this constructor only forwards to the private one.
     */
    ClosePromptListener(RuleEditorDialog owner, RuleEditorDialogAccessTag tag)
    {
        this(owner);
    }
}
