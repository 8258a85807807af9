package app.tree;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/** String element. */
class TextElement extends ChartElement
{
    /** Text to draw. */
    private final String text;

    /** Text X coordinate. */
    private final double x;

    /** Text Y coordinate. */
    private final double y;

    /** Text rotation angle. */
    private final double angle;

    /** How to offset text relative to x/y. */
    private float offsetX, offsetY;

    /**
     * Constructor. Extends chart bounds by the text element
     * size including 'anchor' placement.
     *
     * @param chart      Parent chart
     * @param text       String to display
     * @param align      Point of the text placed at (x, y): 0 - center, 1 - top-center,
     *                   2 - top-right, 3 - right, 4 - bottom-right, 5 - bottom-center,
     *                   6 - bottom-left, 7 - left, 8 - top-left; other values - no offset
     * @param x          Text x-position
     * @param y          Text y-position
     * @param angle      Rotation angle in radians
     */
    TextElement(ChartBase chart, String text, int align,
                double x, double y, double angle)
    {
        super(chart);

        this.text = text;
        this.x = x;
        this.y = y;
        this.angle = angle;

        FontMetrics fm = ChartBase.fontMetrics(chart);
        // drawString places text by its baseline; the descent is kept here to lift the text by
        // that amount further down.
        int descent = fm.getDescent();

        Rectangle2D rect = ChartBase.font(chart).getStringBounds(text, ChartBase.fontRenderContext(chart));
        double width = rect.getWidth();
        double height = rect.getHeight();

        // Offsets shift the text in its own rotated frame so the chosen point of its box lands on
        // (x, y). A centred text of width 40 and height 12 gets -20 and 6. Unknown align values
        // leave both offsets at zero.
        switch (align)
        {
            case 0: // center
                offsetX = (float)(-width / 2);
                offsetY = (float)(height / 2);
                break;

            case 1: // top-center
                offsetX = (float)(-width / 2);
                offsetY = (float)height;
                break;

            case 2: // top-right
                offsetX = (float)-width;
                offsetY = (float)height;
                break;

            case 3: // right
                offsetX = (float)-width;
                offsetY = (float)(height / 2);
                break;

            case 4: // bottom-right
                offsetX = (float)-width;
                offsetY = (float)0;
                break;

            case 5: // bottom-center
                offsetX = (float)(-width / 2);
                offsetY = (float)0;
                break;

            case 6: // bottom-left
                offsetX = (float)0;
                offsetY = (float)0;
                break;

            case 7: // left
                offsetX = (float)0;
                offsetY = (float)(height / 2);
                break;

            case 8: // top-left
                offsetX = (float)0;
                offsetY = (float)height;
                break;
        }

        // The descent is subtracted for every align, including unknown values.
        offsetY -= descent;

        // extend the chart to include the text
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);

        // Each of the four corners of the offset text box is rotated by angle and moved to (x, y),
        // and the chart bounds grow to include it.
        ChartBase.extend(chart,x + (rect.getMinX() + offsetX) * cos - (rect.getMaxY() + offsetY) * sin,
            y + (rect.getMinX() + offsetX) * sin + (rect.getMaxY() + offsetY) * cos);

        ChartBase.extend(chart,x + (rect.getMinX() + offsetX) * cos - (rect.getMinY() + offsetY) * sin,
            y + (rect.getMinX() + offsetX) * sin + (rect.getMinY() + offsetY) * cos);

        ChartBase.extend(chart,x + (rect.getMaxX() + offsetX) * cos - (rect.getMaxY() + offsetY) * sin,
            y + (rect.getMaxX() + offsetX) * sin + (rect.getMaxY() + offsetY) * cos);

        ChartBase.extend(chart,x + (rect.getMaxX() + offsetX) * cos - (rect.getMinY() + offsetY) * sin,
            y + (rect.getMaxX() + offsetX) * sin + (rect.getMinY() + offsetY) * cos);
    }

    /**
     * Draws string to graphics.
     */
    @Override void paint(Graphics2D g)
    {
        g.setColor(Color.BLACK);

        // Translating before rotating makes the offsets apply in the text's rotated frame. Both
        // steps are undone in reverse order to restore the transform for later elements.
        g.translate(x, y);
        g.rotate(angle);

        g.drawString(text, offsetX, offsetY);

        g.rotate(-angle);
        g.translate(-x, -y);
    }
}
