/*
 * Renders tree cells with fixed colors: selected cells get white text on blue, others dark gray on
 * white. Leaf and non-leaf cells both take their icon from fields that are null, so cells show no
 * icon.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class SelectionTreeCellRenderer2 extends DefaultTreeCellRenderer
{
    private final Icon plainIcon = null;
    private final Icon selectedIcon = null;

    SelectionTreeCellRenderer2()
    {
        // Opaque so the background written in applyColors fills the whole cell.
        setOpaque(true);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        int displayMode = TreeOwner.getDisplayMode();
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (leaf)
        {
            setIcon(this.selectedIcon);
            if (displayMode != 0)
                setIcon(this.plainIcon);
        }
        else
        {
            setIcon(this.plainIcon);
        }
        // Colors are set after the super call so they replace the look-and-feel colors the default
        // renderer applied.
        applyColors(this, selected);
        return this;
    }

    /**
     * Writes background and foreground on the given component from the selection state; called
     * with the renderer itself for every cell.
     */
    private void applyColors(JComponent component, boolean selected)
    {
        int displayMode = TreeOwner.getDisplayMode();
        if (selected)
        {
            component.setBackground(Color.blue);
            component.setForeground(Color.white);
            if (displayMode == 0)
                return;
        }
        component.setBackground(Color.white);
        component.setForeground(Color.darkGray);
    }
}
