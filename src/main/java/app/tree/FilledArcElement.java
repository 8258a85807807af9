package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;

/** Chart arc element. */
class FilledArcElement extends ChartElement
{
    /** Origin of the ellipse, X. */
    private int x;

    /** Origin of the ellipse, Y. */
    private int y;

    /** Ellipse size (width=height=size). */
    private int size;

    /** Angle to start. */
    private int startAngle;

    /** Sweep angle. */
    private int sweep;

    /** Color of the shape. */
    private final Color color;

    /**
     * Constructor. Constructs an arc.
     * Extends chart bounds to include the arc.
     */
    FilledArcElement(ChartBase chart, Color color, double x, double y, double r, double angle1, double angle2)
    {
        super(chart);

        this.color = color;

        // fillArc takes whole pixels, so the box corner and size are rounded once here.
        this.x = (int)Math.round(x - r);
        this.y = (int)Math.round(y - r);
        this.size = (int)Math.round(r * 2);
        // Angles arrive in radians and are stored as rounded degrees; π/2 becomes 90.
        this.startAngle = (int)Math.round(Math.toDegrees(angle1));
        // Sweep is the difference of the two angles, so angle1 0 and angle2 π/4 give 45.
        this.sweep = (int)Math.round(Math.toDegrees(angle2 - angle1));

        // Bounds cover the whole circle, not only the arc.
        ChartBase.extend(chart, x - r, x + r, y - r, y + r);
    }

    /** Draws arc on graphics. */
    @Override void paint(Graphics2D g)
    {
        g.setColor(color);
        g.fillArc(x, y, size, size, startAngle, sweep);
    }
}
