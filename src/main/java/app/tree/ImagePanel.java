/*
 * Paints the image CenterMarkRenderer.renderImage builds from the held PreviewPanel's content, 10
 * pixels in from the top-left.
 */
package app.tree;

import java.awt.Graphics;

import javax.swing.JPanel;

class ImagePanel extends JPanel {
    final PreviewPanel pane;

    ImagePanel(PreviewPanel panel) {
        this.pane = panel;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(CenterMarkRenderer.renderImage(this.pane.content), 10, 10, null);
    }
}
