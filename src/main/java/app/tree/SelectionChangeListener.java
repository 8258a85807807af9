package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens to the spinner.  When its value changes, we re-expand the selection list
 * to the chosen depth.
 */

class SelectionChangeListener implements ItemListener
{
    // Listener has scale control.
    private final IntegerSpinner spinner;

    // Owner of listener.
    final ScoreDialog owner;

    SelectionChangeListener(ScoreDialog theOwner, IntegerSpinner theControl)
    {
        owner = theOwner;
        spinner = theControl;
    }

    @Override
    public void itemStateChanged(ItemEvent event)
    {
        // Update the tree.
        int theLevel = spinner.getValue();
        ScoreDialog.getSelectionList(owner).expandDepth(theLevel);
    }
}
