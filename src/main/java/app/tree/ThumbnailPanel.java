package app.tree;

import java.awt.Graphics;

import javax.swing.JPanel;

class ThumbnailPanel extends JPanel {
    final Panel panel;

    ThumbnailPanel(Panel v) {
        this.panel = v;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(PaintDelegate.renderImage(this.panel.content), 10, 10, null);
    }
}
