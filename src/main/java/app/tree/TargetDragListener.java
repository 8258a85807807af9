/*
 * Writes each press's coordinates, relative to the pressed component, into the point
 * Panel.getDragStart returns for the target panel.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Remembers where a mouse press on the panel happened
class TargetDragListener extends MouseAdapter
{

    final Panel target;

    TargetDragListener(Panel dnddraggerpanel)
    {
        target = dnddraggerpanel;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent) {
        // Both fields of that point are overwritten on every press.
        Panel.getDragStart(target).x = mouseevent.getX();
        Panel.getDragStart(target).y = mouseevent.getY();
    }
}
