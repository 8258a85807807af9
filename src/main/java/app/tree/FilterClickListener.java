/*
 * On a mouse press, opens a SelectionPrompt seeded with the owner dialog's name text, its tag
 * collection and its read-only flag. When the dialog is editable and the prompt was accepted, the
 * tags are replaced by the prompt's selection. The summary field is rebuilt from the tags in every
 * case, including after a cancel.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FilterClickListener extends MouseAdapter
{
    final Workspace project;
    final GraphicsConfiguration graphicsConfiguration;
    final ItemEditDialog owner;

    FilterClickListener(ItemEditDialog owner, Workspace project,
                        GraphicsConfiguration graphicsConfiguration)
    {
        this.owner = owner;
        this.project = project;
        this.graphicsConfiguration = graphicsConfiguration;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        final SelectionPrompt tagDialog = new SelectionPrompt(ItemEditDialog.getNameField(owner).getText(),
                project, ItemEditDialog.getTags(owner), ItemEditDialog.isReadOnly(owner),
                        graphicsConfiguration);

        if (!ItemEditDialog.isReadOnly(owner) && tagDialog.isAccepted()) {
            // Clearing before addAll makes the selection replace the existing tags rather than
            // merge with them.
            ItemEditDialog.getTags(owner).clear();
            ItemEditDialog.getTags(owner).addAll(tagDialog.getSelection());
        }

        ItemEditDialog.getSummaryField(owner).setText(ItemSet.describe(project,
                ItemEditDialog.getTags(owner)));

    }
}
