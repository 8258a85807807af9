/*
 * Scroll pane that paints its children as usual, then draws the CenterMarkRenderer watermark over
 * them at the pane's centre, but only when PlatformFilter.getMode() returns 5.
 */
package app.tree;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JScrollPane;

/**
 * Overrides: public {@link JScrollPane#paintChildren(Graphics)}
 */
class CenterPaintScrollPane extends JScrollPane
{
	final CenterMarkRenderer painter;
	
	CenterPaintScrollPane(CenterMarkRenderer preview, Component component) {
		this.painter = preview;
		
		super(component);
	}

    @Override
    protected void paintChildren(Graphics g) {
        super.paintChildren(g);

        if (PlatformFilter.getMode() == 5) {
            // Runs after super.paintChildren so the watermark lands on top; the centre uses
            // integer halves, so a 401x300 pane gives (200, 150).
            CenterMarkRenderer.paintWatermark(painter, g, this.getWidth() / 2, this.getHeight() / 2);
        }
    }
}
