/*
 * After the superclass paints the background, hands the Graphics to PaintDelegate.paintImage along
 * with the held delegate.
 */
package app.tree;

import java.awt.Graphics;

import javax.swing.JPanel;

class RenderPanel extends JPanel {
    final PaintDelegate delegate;

    RenderPanel(PaintDelegate v) {
        this.delegate = v;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        PaintDelegate.paintImage(this.delegate, g);
    }
}
