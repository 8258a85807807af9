package app.tree;

import java.awt.Color;

/**
 * Line chart drawing each series as a polyline.
 */
public class ProfileLineChart extends ChartBase
{
    private final TextList axis;
    private final DataSeries series;
    private final SeriesList profileData;

    private double minValue;
    private double maxValue;
    /**
     * Pixel Y of the x axis, from the series value at the row's position.
     */
    private final int Z;

    public ProfileLineChart(DataRow row)
    {
        // x-axis values
        axis = row.getValues();

        // y-axis values
        series = row.getSeries();

        // profile data
        profileData = row.getAxis();

        // min/max values as a log scale if the series is enabled
        minValue = series.getValue(0);
        // Series values must be ascending: the first is the scale bottom and the last is its top.
        maxValue = series.getValue(series.size() - 1);

        if (series.isEnabled())
        {
            // With log scale on, both ends must be positive for the range to be finite.
            minValue = Math.log(minValue);
            maxValue = Math.log(maxValue);
        }

        // calculate the Z axis position
        Z = toY2(series.getValue(row.getPosition()));

        // draw the chart
        drawXAxis();
        drawYAxis();
        drawAllSeries();
    }

    private void drawXAxis()
    {
        int length = axis.size();

        // start -> finish
        drawLine(2, Color.BLACK, 55,Z, 60 + 40 * (length + 1),Z);

        // markers: vertical line and label at index
        for (int i = 0; i < length; i++)
        {
            // Ticks are 40 apart starting at 100, the same x positions the polylines use.
            int x = 60 + 40 * (i + 1);
            drawLine(1, Color.BLACK, x, Z - 5, x, Z + 5);

            // ItemRegistry use align 4 (bottom-right) and are rotated by -60 degrees.
            drawText(axis.get(i), 4, x, Z + 20, -Math.PI / 3);
        }
    }

    private void drawYAxis()
    {
        int length = series.size();

        // start -> finish
        drawLine(2, Color.BLACK, 60,450 - 45, 60,45);

        // markers: tick line and label
        for (int i = 0; i < length; i++)
        {
            int y = toY2(series.getValue(i));

            // anchored to the right
            drawLine(1, Color.BLACK, 55,y, 65,y);
            drawText(series.getName(i), 4, 50, y);
        }
    }

    private void drawAllSeries()
    {
        for(int i = 0, length = profileData.size(); i < length; i++)
        {
            DataSeries2 ds = profileData.get(i);
            Color color = ds.getColor();
            drawPolyline(ds, color);
        }
    }

    private void drawPolyline(DataSeries2 ds, Color color)
    {
        // a segment that fails is skipped
        try
        {
            // Point 0 starts at x 100, the first tick.
            int x1 = 100;
            // If the first value cannot be read, the outer catch drops the whole series.
            int y1 = toY2(ds.valueAt(0));

            for (int i = 1, length = axis.size(); i < length; i++)
            {
                // A failing point leaves x1 and y1 unchanged, so the next segment starts from the
                // last good point.
                try
                {
                    int x2 = x1 + 40;
                    int y2 = toY2(ds.valueAt(i));

                    drawLine(3, color, x1, y1, x2, y2);

                    x1 = x2;
                    y1 = y2;
                }
                catch (Exception ex)
                {
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Converts a value to a coordinate on Y axis, using a log scale
     * if the series is enabled.
     */
    private int toY2(double value)
    {
        if (series.isEnabled())
            value = Math.log(value);

        // Values below the range clamp to 400 at the bottom, and values above it to 50 at the top.
        if (value <= minValue)
            return 450 - 50;

        if (value >= maxValue)
            return 50;

        // 450 - 50 is the bottom edge and 450 - 100 the 350-pixel span; a value a quarter up the
        // range maps to 312.5, rounded to 313.
        return (int)Math.round(450 - 50 - (450 - 50 - 50) * ((value - minValue) / (maxValue - minValue)));
    }
}
