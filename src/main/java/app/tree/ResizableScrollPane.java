/*
 * A scroll pane whose preferred size is derived from the given CheckTreePanel rather than from the
 * view it wraps.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

final class ResizableScrollPane extends JScrollPane {

    final CheckTreePanel sizer;

    ResizableScrollPane(final Component view, final CheckTreePanel checkTreePanel) {
        super(view);
        this.sizer = checkTreePanel;
    }

    @Override
    public Dimension getPreferredSize() {
        // The superclass is bypassed, so the view's own preferred size never counts.
        return WindowUtils.scaledSize(this.sizer, 50);
    }
}
