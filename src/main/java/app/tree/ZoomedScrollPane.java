/*
 * A scroll pane whose preferred size is derived from the given FilterTreePanel, not from the view
 * it wraps.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

final class ZoomedScrollPane extends JScrollPane {

    final FilterTreePanel sizer;

    ZoomedScrollPane(final Component view, final FilterTreePanel filterTreePanel) {
        super(view);
        this.sizer = filterTreePanel;
    }

    @Override
    public Dimension getPreferredSize() {
        // The superclass is bypassed, so only the panel passed in decides this size.
        return WindowUtils.scaledSize(this.sizer, 50);
    }
}
