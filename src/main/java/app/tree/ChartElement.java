package app.tree;

import java.awt.Graphics2D;

/** Abstract chart element. */
abstract class ChartElement
{
    /** Parent chart. */
    final ChartBase chart;

    /** Constructor. */
    ChartElement(ChartBase chart)
    {
        // The parent is fixed for the element's life and cannot be reassigned.
        this.chart = chart;
    }

    /** Paints element on graphics. */
    abstract void paint(Graphics2D g);
}
