/*
 * Moves the Panel's window while the mouse is dragged by adding the pointer's offset from the drag
 * origin to the window's current location.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DragPanelListener extends MouseMotionAdapter
{
    final Panel owner;

    DragPanelListener(Panel owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseDragged(MouseEvent event)
    {
        Point location = PaintDelegate.getWindow(this.owner.window).getLocation();
        // Example: window at (100, 50), drag origin (10, 5), pointer at (14, 9) gives a new
        // location of (104, 54).
        PaintDelegate.getWindow(this.owner.window).setLocation(location.x + event.getX() - Panel.getDragOrigin(this.owner).x, location.y + event.getY() - Panel.getDragOrigin(this.owner).y);
    }
}
