package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;

/** Chart filled rectangle element. */
class FilledRectElement extends ChartElement
{
    /** X-coordinate of the rectangle. */
    private final double x;

    /** Y-coordinate of the rectangle. */
    private final double y;

    /** Width of the rectangle. */
    private final double width;

    /** Height of the rectangle. */
    private final double height;

    /** Color of the shape. */
    private final Color color;

    /**
     * Constructor. Constructs a rectangle starting at (x, y) point.
     * Extends chart bounds to include the rectangle.
     */
    FilledRectElement(ChartBase chart, Color color, double x, double y, double width, double height)
    {
        super(chart);

        this.color = color;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // Bounds cover the full rectangle, from (x, y) to (x + width, y + height).
        ChartBase.extend(chart, x, x + width, y, y + height);
    }

    /** Draws rectangle on graphics. */
    @Override void paint(Graphics2D g)
    {
        g.setColor(color);
        // Casting truncates toward zero rather than rounding, so x 10.9 draws at 10 and width 5.9
        // draws as 5.
        g.fillRect((int)x, (int)y, (int)width, (int)height);
    }
}
