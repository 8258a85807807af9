/*
 * Builds a stacked bar chart from a data row: the row supplies the axis entries, a series whose
 * first and last values set the value range, and a list of series. Each series becomes one column
 * whose segments, one per axis entry, are stacked upward from the baseline at y = 400. The
 * constructor draws the bars first, then the x axis with series names, then the y axis, all
 * through the drawing calls inherited from ChartBase.
 */
package app.tree;

import java.awt.Color;

public class StackedBarChart extends ChartBase
{
    private final TextList axis;
    private final SeriesList seriesList;

    private double minValue;
    private double maxValue;
    private final double endY;
    private final static int tickStep = (int)Math.round(16.18);

    private int chartWidth = 400;
    private double barSpacing;

    public StackedBarChart(DataRow row)
    {
        // x-axis values
        axis = row.getValues();

        // y-axis values
        DataSeries series = row.getSeries();

        // series data
        seriesList = row.getAxis();

        barSpacing = 42;
        chartWidth = roundToInt(60 + series.size() * barSpacing);

        // min/max values
        minValue = series.getValue(0);
        maxValue = series.getValue(series.size() - 1);
        // Pixel y of the baseline (400), shared by the bars and the x axis.
        endY = 450 - 50;

        // draw the chart
        drawStackedBars();
        drawXAxis();
        drawYAxis();
    }

    private void drawXAxis()
    {
        int length = seriesList.size();

        // start -> finish
        drawLine(2, Color.BLACK, 55,endY, 60 + length * barSpacing + 5,endY);

        // labels
        for (int i = 0; i < length; i++)
        {
            double x = 60 + i * barSpacing;
            // The tick sits at the right edge of slot i, so slot 0 has its tick at x = 102.
            drawLine(1, Color.BLACK, x + barSpacing,endY - 5, x + barSpacing,endY + 5);

            DataSeries2 ds = seriesList.get(i);
            // Anchor 8 (top-left) turned by -90 degrees, 10 px above the baseline.
            drawText(ds.getName(), 8, x, endY - 10, -(Math.PI / 2));
        }
    }

    private void drawYAxis()
    {
        // start -> finish
        drawLine(2, Color.BLACK, 60,450 - 45, 60,45);

        // ticks at both ends
        drawLine(1, Color.BLACK, 55,50, 65,50);
        drawLine(1, Color.BLACK, 55,400, 65,400);
    }

    private void drawStackedBars()
    {
        for (int i = 0, length = seriesList.size(); i < length; i++)
        {
            // A new Palette per column, so the color sequence restarts for every column.
            Palette palette = new Palette();

            DataSeries2 data = seriesList.get(i);
            // Bars start 20 px into their 42 px slot, so series 1 begins at x = 60 + 42 + 20 =
            // 122.
            double x = 60 + i * barSpacing + 20;
            double y = endY;

            for (int j = 0, size = axis.size(); j < size; j++)
            {
                Color color = palette.nextColor();
                // The value is divided by the number of axis entries before scaling; for example,
                // 100 with 4 entries becomes 25.
                double value = scaleValue(data.valueAt(j) / axis.size());

                drawBar(color, x,y - value, 20, value);

                // Moving y up by the segment height stacks the next segment on top of this one.
                y -= value;
            }
        }
    }

    /**
     * Scales a value to a bar height; values out of range
     * return the range bound itself.
     */
    private double scaleValue(double value)
    {
        if (value <= minValue)
            return minValue;

        if (value >= maxValue)
            return maxValue;

        // With minValue 0 and maxValue 100, a value of 25 gives 350 * 0.25 = 87.5 px.
        return 350 * ((value - minValue) / (maxValue - minValue));
    }

    /**
     * Rounds a coordinate to the nearest integer (pixel).
     */
    private int roundToInt(double v)
    {
        return (int)Math.round(v);
    }
}
