package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/** Chart filled circle element. */
class FilledCircleElement extends ChartElement
{
    /** Shape. */
    private Shape shape;

    /** Color of the shape. */
    private final Color color;

    /**
     * Constructor. Constructs a circle centred at (x,y) with radius r.
     * Extends chart bounds to include the circle.
     */
    FilledCircleElement(ChartBase chart, Color color, double x, double y, double r)
    {
        super(chart);

        this.color = color;
        // Ellipse2D takes the top-left corner and full size; centre (10,10) with r 3 gives the box
        // (7,7,6,6).
        shape = new Ellipse2D.Double(x - r, y - r, r * 2, r * 2);

        // Bounds grow by the circle's bounding box, x range first and then y range.
        ChartBase.extend(chart, x - r, x + r, y - r, y + r);
    }

    /** Draws circle on graphics. */
    @Override void paint(Graphics2D g)
    {
        g.setColor(color);
        g.fill(shape);
    }
}
