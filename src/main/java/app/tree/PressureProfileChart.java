package app.tree;

import java.awt.Color;

/**
 * Grouped bar chart with one slot per x-axis value and one bar per profile series in each slot.
 * Everything is drawn from the constructor.
 */
public class PressureProfileChart extends ChartBase
{
    private final TextList axis;
    private final DataSeries series;
    private final SeriesList profileData;

    private double minValue;
    private double maxValue;
    /**
     * Pixel Y of the baseline that bars grow from, taken from the series value at the row's
     * position.
     */
    private final int Z;
    private static final int tickStep = (int)Math.round(16.18);

    private int height = 400;
    private double spacing;
    private int originX;

    public PressureProfileChart(DataRow row)
    {
        // x-axis values
        axis = row.getValues();

        // y-axis values
        series = row.getSeries();

        // profile data
        profileData = row.getAxis();

        // Each x slot is 20 pixels plus 14 per profile series; three series give 62.
        spacing = 20 + 14 * profileData.size();
        // Right end of the x slots; five values at spacing 62 give 370. height takes the same
        // value.
        originX = roundToInt(60 + axis.size() * spacing);
        height = originX;

        // min/max values as a log scale if the series is enabled
        minValue = series.getValue(0);
        // Series values must be ascending: the first is the bottom of the scale and the last is
        // the top.
        maxValue = series.getValue(series.size() - 1);

        if (series.isEnabled())
        {
            // With log scale on, the first and last values must be positive for the range to be
            // finite.
            minValue = Math.log(minValue);
            maxValue = Math.log(maxValue);
        }

        // calculate the Z axis position
        Z = toY(series.getValue(row.getPosition()));

        // draw the chart
        drawAllSeries();
        drawXAxis();
        drawYAxis();
    }

    private void drawYAxis()
    {
        int length = series.size();

        // start -> finish
        drawLine(2, Color.BLACK, 60,450 - 45, 60,45);

        // markers: tick line and label
        for (int i = 0; i < length; i++)
        {
            int y = toY(series.getValue(i));

            // anchored to the right
            drawLine(1, Color.BLACK, 55,y, 65,y);
            drawText(series.getName(i), 4, 50, y);
        }
    }

    private void drawXAxis()
    {
        int length = axis.size();

        // start -> finish
        drawLine(2, Color.BLACK, 55,Z, 60 + length * spacing + 5,Z);

        // markers: vertical line and label at index
        for (int i = 0; i < length; i++)
        {
            int x = roundToInt(60 + i * spacing);
            // The tick sits at the end of the slot, between this group and the next.
            drawLine(1, Color.BLACK, x + spacing,Z - 5, x + spacing,Z + 5);
            drawText(axis.getAlias(i), 8, x, Z - 10, -(Math.PI / 2));
        }
    }

    private void drawAllSeries()
    {
        for (int i = 0, length = profileData.size(); i < length; i++)
        {
            DataSeries2 ds = profileData.get(i);
            Color color = ds.getColor();
            drawSeries(i, ds, color);
        }
    }

    private void drawSeries(int index, DataSeries2 ds, Color color)
    {
        // a value that fails is skipped
        for (int i = 0, length = axis.size(); i < length; i++)
        {
            // A failure reading or placing one value skips only that bar.
            try
            {
                // Bar x is slot start plus 20 plus 14 per series index; slot 1, series 2, spacing
                // 62 gives 60+62+20+28 = 170. Bars are 12 wide, leaving 2 pixels between
                // neighbours.
                int x = roundToInt(60 + i * spacing + 20 + index * 14);
                int y = toY(ds.valueAt(i));

                // Bars above the baseline run up to y and bars below run down to it, so the height
                // is never negative.
                if (y < Z)
                    drawBar(color, x,y, 12, Z - y);
                else
                    drawBar(color, x,Z, 12, y - Z);
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Converts a value to a coordinate on Y axis, using a log scale
     * if the series is enabled.
     */
    private int toY(double value)
    {
        if (series.isEnabled())
            value = Math.log(value);

        // Out-of-range values clamp to the plot edges: 400 at the bottom and 50 at the top.
        if (value <= minValue)
            return 400;

        if (value >= maxValue)
            return 50;

        // Linear over a 350-pixel span; a value halfway between min and max maps to 225.
        return roundToInt(400 - 350 * ((value - minValue) / (maxValue - minValue)));
    }

    /**
     * Rounds a coordinate to the nearest integer (pixel).
     */
    private int roundToInt(double v)
    {
        return (int)Math.round(v);
    }
}
