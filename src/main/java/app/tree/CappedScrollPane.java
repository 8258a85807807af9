/*
 * A scroll pane that takes its preferred size from the given ChoiceTreePanel2 rather than from the
 * view it scrolls.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

final class CappedScrollPane extends JScrollPane {

    final ChoiceTreePanel2 sizer;

    CappedScrollPane(final Component view, final ChoiceTreePanel2 choiceTree2) {
        super(view);
        this.sizer = choiceTree2;
    }

    @Override
    public Dimension getPreferredSize() {
        // The superclass size is never consulted, so the view's own size has no effect.
        return WindowUtils.scaledSize(this.sizer, 50);
    }
}
