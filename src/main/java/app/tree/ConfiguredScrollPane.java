/*
 * A scroll pane whose preferred size is derived from the given FilterTree2, not from the view it
 * wraps.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

final class ConfiguredScrollPane extends JScrollPane {

    final FilterTree2 sizer;

    ConfiguredScrollPane(final Component view, final FilterTree2 filterTree2) {
        super(view);
        this.sizer = filterTree2;
    }

    @Override
    public Dimension getPreferredSize() {
        // The superclass is bypassed here, so the view's own size is ignored.
        return WindowUtils.scaledSize(this.sizer, 50);
    }
}
