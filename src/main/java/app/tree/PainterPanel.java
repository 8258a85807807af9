package app.tree;

import java.awt.Graphics;

import javax.swing.JPanel;

class PainterPanel extends JPanel {
    final PrintPreview preview;

    PainterPanel(PrintPreview painter) {
        this.preview = painter;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        PrintPreview.paintImage(this.preview, g);
    }
}
