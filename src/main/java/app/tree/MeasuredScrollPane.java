/*
 * A scroll pane that sizes itself from the given ItemTreePanel2 instead of the component it
 * scrolls.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

final class MeasuredScrollPane extends JScrollPane {

    final ItemTreePanel2 sizer;

    MeasuredScrollPane(final Component view, final ItemTreePanel2 itemTreePanel2) {
        super(view);
        this.sizer = itemTreePanel2;
    }

    @Override
    public Dimension getPreferredSize() {
        // No call to super, so the size tracks the panel even when the view grows.
        return WindowUtils.scaledSize(this.sizer, 50);
    }
}
