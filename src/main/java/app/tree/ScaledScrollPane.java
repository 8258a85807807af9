/*
 * A scroll pane that sizes itself from the given ItemTreePanel instead of the scrolled view.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

final class ScaledScrollPane extends JScrollPane {

    final ItemTreePanel sizer;

    ScaledScrollPane(final Component view, final ItemTreePanel itemTreePanel) {
        super(view);
        this.sizer = itemTreePanel;
    }

    @Override
    public Dimension getPreferredSize() {
        // The superclass size is never asked for, so the view cannot change this result.
        return WindowUtils.scaledSize(this.sizer, 50);
    }
}
