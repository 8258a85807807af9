/*
 * After the superclass paints the background, hands the Graphics to CenterMarkRenderer.paintImage
 * along with the held renderer.
 */
package app.tree;

import java.awt.Graphics;

import javax.swing.JPanel;

class PainterPanel extends JPanel {
    final CenterMarkRenderer preview;

    PainterPanel(CenterMarkRenderer painter) {
        this.preview = painter;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        CenterMarkRenderer.paintImage(this.preview, g);
    }
}
