/*
 * On a mouse press, opens a ProjectConfirmDialog on the owner's extra value, read-only when the
 * item is not editable. The dialog's copy is then stored as the new extra value and shown in the
 * link field. The result is not checked, so the copy is stored however the dialog closed.
 */
package app.tree;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ToggleLabelListener extends MouseAdapter
{
    final TreeItem item;
    final Window window;
    final ItemEditDialog owner;

    ToggleLabelListener(ItemEditDialog owner, TreeItem item, Window window) {
        this.owner = owner;
        this.item = item;
        this.window = window;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        final boolean linkCtl = !item.isEditable();
        final ProjectConfirmDialog linkDialog = new ProjectConfirmDialog(ItemEditDialog.getExtra(owner),
                linkCtl, window.getGraphicsConfiguration());

        ItemEditDialog.setExtra(owner, linkDialog.getCopy());
        ItemEditDialog.getLinkField(owner).setText(ItemEditDialog.getExtra(owner).toString());

    }
}
