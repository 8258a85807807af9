/*
 * Forwards every mouse press to ClickDispatcher, together with the owning panel's source and a
 * callback that refreshes that panel.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickHandler extends MouseAdapter {

    final Panel2 owner;

    private ClickHandler(Panel2 panel) {
        owner = panel;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        ClickDispatcher.dispatch(
                Panel2.getSource(owner),
                event,
                () -> Panel2.refresh(owner)
        );
    }
}
