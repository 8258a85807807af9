package app.tree;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/** Chart circle outline element. */
class CircleOutlineElement extends ChartElement
{
    /** Shape. */
    private Shape shape;

    /** Stroke of the shape. */
    private final Stroke stroke;

    /** Color of the shape. */
    private final Color color;

    /**
     * Constructor. Constructs a circle centred at (x,y) with radius r.
     * Extends chart bounds to include the circle.
     */
    CircleOutlineElement(ChartBase chart, double weight, Color color, double x, double y, double r)
    {
        super(chart);

        this.color = color;
        // BasicStroke takes a float, so weight is narrowed here.
        stroke = new BasicStroke((float)weight);
        shape = new Ellipse2D.Double(x - r, y - r, r * 2, r * 2);

        // Bounds cover the circle's box only; half the stroke width falls outside it.
        ChartBase.extend(chart, x - r, x + r, y - r, y + r);
    }

    /** Draws circle outline on graphics. */
    @Override void paint(Graphics2D g)
    {
        g.setColor(color);
        // The stroke stays set on the graphics afterwards, so each stroked element sets its own
        // before drawing.
        g.setStroke(stroke);
        g.draw(shape);
    }
}
