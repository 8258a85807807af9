package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;

/** Chart polygon element. */
class PolygonElement extends ChartElement
{
    /** Shape. */
    private Shape shape;

    /** Color of the shape. */
    private final Color color;

    /**
     * Constructor. Constructs a polygon out of given (xs,ys) points.
     * Extends chart bounds to include the polygon.
     */
    PolygonElement(ChartBase chart, Color color, int[] xs, int[] ys)
    {
        super(chart);

        this.color = color;
        // Uses xs.length as the point count, so ys must be at least as long as xs.
        shape = new Polygon(xs, ys, xs.length);

        // Every vertex widens the chart bounds so the whole polygon stays inside them.
        for (int i = 0; i < xs.length; i++)
            ChartBase.extend(chart, xs[i], ys[i]);
    }

    /** Draws polygon on graphics. */
    @Override void paint(Graphics2D g)
    {
        g.setColor(color);
        g.fill(shape);
    }
}
