/*
 * Moves the DraggableWindow's window during a drag by shifting it by the pointer's distance from
 * the stored drag origin.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DragWindowListener extends MouseMotionAdapter
{
    final DraggableWindow owner;

    DragWindowListener(DraggableWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseDragged(MouseEvent event)
    {
        Point location = CenterMarkRenderer.getWindow(this.owner.window).getLocation();
        // Example: window at (200, 80), origin (20, 10), pointer at (25, 7) moves the window to
        // (205, 77), five right and three up.
        CenterMarkRenderer.getWindow(this.owner.window).setLocation(location.x + event.getX() - DraggableWindow.getDragOrigin(this.owner).x, location.y + event.getY() - DraggableWindow.getDragOrigin(this.owner).y);
    }
}
