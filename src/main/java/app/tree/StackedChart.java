/*
 * Draws one row per group, 42 pixels apart, in which each label's segment follows the previous one
 * from the left axis, coloured in palette order. The row's series supplies the range on a linear
 * scale; the top axis has ticks only at its two ends.
 */
package app.tree;

import java.awt.Color;

/**
 * Draws grouped bars where each segment contributes to the same overall total.
 */
public class StackedChart extends ChartBase {

  private final TextList labels;
  private final DataSeries values;
  private final SeriesList groups;
  private int rowGap = 40;

  private final int plotLeft, plotRight;
  private final double rowHeight;
  private int maxY;

  private final double axisX;
  private final int plotWidth;
  private final static int defaultGap = (int) Math.round(16.18);

  private double minValue, maxValue;

  public StackedChart(DataRow row) {
    labels = row.getValues();
    values = row.getSeries();
    groups = row.getAxis();

    plotLeft = 20;
    plotRight = 600;
    plotWidth = plotRight;

    rowHeight = 42;
    maxY = roundToInt(60 + rowHeight * values.size());
    rowGap = maxY;

    minValue = values.getValue(0);
    maxValue = values.getValue(values.size() - 1);
    axisX = plotLeft;

    drawStackedBars();
    drawAxes();
    drawXAxis();
  }

  private void drawAxes() {
    int count = groups.size();
    drawLine(2, Color.BLACK, axisX, 55, axisX, 60 + rowHeight * count + 5);

    for (int i = 0; i < count; i++) {
      double y = 60 + rowHeight * i;
      drawLine(1, Color.BLACK, axisX - 5, y + rowHeight, axisX + 5, y + rowHeight);
      drawText(groups.get(i).getName(), 8, axisX + 10, y);
    }
  }

  private void drawXAxis() {
    drawLine(2, Color.BLACK, plotLeft - 5, 60, plotRight + 5, 60);
    drawLine(1, Color.BLACK, plotLeft, 55, plotLeft, 65);
    drawLine(1, Color.BLACK, plotRight, 55, plotRight, 65);
  }

  private void drawStackedBars() {
    for (int k = 0; k < groups.size(); k++) {
      // The palette restarts for each group, so each label keeps the same colour in every row.
      ColorCursor palette = new ColorCursor();
      DataSeries2 group = groups.get(k);
      double x = axisX;
      // Bars start 20 pixels into the row and are 20 high.
      double y = 60 + rowHeight * k + 20;
      for (int i = 0; i < labels.size(); i++) {
        Color color = palette.next();
        // Each value is divided by the label count before scaling to a width of 0..580: four
        // labels, min 0, max 100, value 40 gives 10, then 58 pixels.
        double width = scale(group.valueAt(i) / labels.size());
        drawBar(color, x, y, width, 20);
        x += width;
      }
    }
  }

  private double scale(double value) {
    if (value <= minValue) {
      return 0;
    } else if (value >= maxValue) {
      return plotRight - plotLeft;
    }
    double v = (plotRight - plotLeft) * ((value - minValue) / (maxValue - minValue));
    return v;
  }

  private int roundToInt(double value) {
    return (int) Math.round(value);
  }

}
