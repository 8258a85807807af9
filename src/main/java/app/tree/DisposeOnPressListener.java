/*
 * Any mouse press on the attached component disposes the given frame, closing it; the handler
 * reads only the frame, not the SplashThread owner.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

class DisposeOnPressListener extends MouseAdapter
{
    final JFrame frame;
    final SplashThread owner;

    DisposeOnPressListener(SplashThread owner, JFrame frame)
    {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        this.frame.dispose();
    }
}
