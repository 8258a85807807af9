/*
 * Pressing the mouse on the attached component applies the owner's trimmed field text. It first
 * records the close-after flag given at construction, then passes the text to apply, then returns
 * focus to the field and shows the dialog again.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ApplyTextMouseListener extends MouseAdapter
{
    final InputPanel owner;
    private final boolean closeAfter;

    public ApplyTextMouseListener(InputPanel owner, boolean closeAfter)
    {
        this.owner = owner;
        this.closeAfter = closeAfter;
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        try
        {
            String text = InputPanel.getTextField(this.owner).getText().trim();
            // The flag is written before apply runs, so during apply the owner holds this
            // listener's choice.
            InputPanel.setCloseAfter(this.owner, this.closeAfter);
            this.owner.apply(text);
            InputPanel.getTextField(this.owner).requestFocusInWindow();
            InputPanel.getDialog(this.owner).setVisible(true);
        }
        catch (Exception e)
        {
            // Any exception from reading, applying or showing is handed to AppLog.wrap, so the
            // press handler never throws.
            AppLog.wrap(e);
        }
    }
}
