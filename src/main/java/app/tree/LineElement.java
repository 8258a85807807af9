package app.tree;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/** Chart line element. */
class LineElement extends ChartElement
{
    /** Shape. */
    private Shape shape;

    /** Stroke of the shape. */
    private final Stroke stroke;

    /** Color of the shape. */
    private final Color color;

    /**
     * Constructor. Constructs a line connecting given points.
     * Extends chart bounds to include the line.
     */
    LineElement(ChartBase chart, double weight, Color color, double x1, double y1, double x2, double y2)
    {
        super(chart);

        this.color = color;
        // BasicStroke takes a float, so weight is narrowed here.
        stroke = new BasicStroke((float)weight);
        shape = new Line2D.Double(x1, y1, x2, y2);

        // Arguments go as both x values and then both y values, like the other four-argument
        // extend calls.
        ChartBase.extend(chart, x1, x2, y1, y2);
    }

    /** Draws line on graphics. */
    @Override void paint(Graphics2D g)
    {
        g.setColor(color);
        g.setStroke(stroke);
        g.draw(shape);
    }
}
