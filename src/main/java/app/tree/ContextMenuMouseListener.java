/*
 * Handles presses on an ItemTree. A press on row 0 opens a popup with collapse-all and expand-all
 * items, each built with this listener; a press on another row toggles that row's node in the
 * tree's collapsed set and redraws the tree.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

class ContextMenuMouseListener extends MouseAdapter
{
    final ItemTree tree;

    private ContextMenuMouseListener(ItemTree tree)
    {
        this.tree = tree;
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        int x = event.getX();
        int[] guard = ExpandingTree.getGuard();
        int y = event.getY();
        // getRowForLocation returns -1 when the press misses every row; toggleSelectionAt then
        // meets a null path and its outer catch drops the resulting exception.
        int row = this.tree.getRowForLocation(x, y);
        if (row == 0)
        {
            showContextMenu(event);
            if (guard == null)
                return;
        }
        toggleSelectionAt(row);
    }

    private void showContextMenu(MouseEvent event)
    {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new CollapseAllItem(this));
        menu.add(new ExpandAllItem(this));
        // The popup appears at the press position in the tree's coordinates.
        menu.show(this.tree, event.getX(), event.getY());
    }

    private void toggleSelectionAt(int row)
    {
        int[] guard = ExpandingTree.getGuard();
        try
        {
            // Each row is assumed to hold a DefaultMutableTreeNode whose user object is a
            // TypeNode; anything else throws ClassCastException, which the outer catch drops.
            TypeNode node = (TypeNode)((DefaultMutableTreeNode)this.tree.getPathForRow(row).getLastPathComponent()).getUserObject();
            try
            {
                // Membership decides the toggle: a node in the collapsed set is removed, an absent
                // one is added.
                if (ItemTree.collapsedOf(this.tree).contains(node))
                {
                    ItemTree.collapsedOf(this.tree).remove(node);
                    if (guard != null)
                        ItemTree.collapsedOf(this.tree).add(node);
                }
                else
                {
                    ItemTree.collapsedOf(this.tree).add(node);
                }
                // treeDidChange makes the tree redo its layout and repaint so the new collapsed
                // state shows.
                this.tree.treeDidChange();
            }
            catch (Exception e)
            {
                throw e;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The tag argument is unused beyond choosing this constructor, which forwards to the private
     * one.
     */
    ContextMenuMouseListener(ItemTree tree, ItemTreeAccessTag tag)
    {
        this(tree);
    }
}
