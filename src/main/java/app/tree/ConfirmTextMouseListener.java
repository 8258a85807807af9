/*
 * Pressing the mouse on the attached component applies the FilterPanel's trimmed field text. The
 * close-after flag from construction is stored first, then apply receives the text, then focus
 * goes back to the field and the dialog is shown again.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ConfirmTextMouseListener extends MouseAdapter
{
    final FilterPanel owner;
    private final boolean closeAfter;

    public ConfirmTextMouseListener(FilterPanel owner, boolean closeAfter)
    {
        this.owner = owner;
        this.closeAfter = closeAfter;
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        try
        {
            String text = FilterPanel.getTextField(this.owner).getText().trim();
            // Writing the flag before apply means apply runs with this listener's setting in
            // place.
            FilterPanel.setCloseAfter(this.owner, this.closeAfter);
            this.owner.apply(text);
            FilterPanel.getTextField(this.owner).requestFocusInWindow();
            FilterPanel.getDialog(this.owner).setVisible(true);
        }
        catch (Exception e)
        {
            // Exceptions from any step go to AppLog.wrap instead of leaving the handler.
            AppLog.wrap(e);
        }
    }
}
