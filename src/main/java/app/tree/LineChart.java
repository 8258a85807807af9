/*
 * Draws each group as a polyline whose x positions come from its values on the row's series scale
 * and whose y steps 40 pixels per label, matching the label ticks on a vertical axis placed at the
 * value chosen by the row's position.
 */
package app.tree;

import java.awt.Color;

/**
 * Draws a line chart that reveals trends across an ordered sequence of values.
 */
public class LineChart extends ChartBase {

  private final TextList labels;
  private final DataSeries values;
  private final SeriesList groups;

  private int plotLeft, plotRight;
  private int axisX;

  private double minValue, maxValue;

  public LineChart(DataRow row) {
    labels = row.getValues();
    values = row.getSeries();
    groups = row.getAxis();

    plotLeft = 20;
    plotRight = 600;

    minValue = values.getValue(0);
    maxValue = values.getValue(values.size() - 1);
    if (values.isEnabled()) {
      minValue = Math.log(minValue);
      maxValue = Math.log(maxValue);
    }

    axisX = scale(values.getValue(row.getPosition()));
    // An axis left of x 100 leaves no room for labels drawn to its left, so the plot shifts right
    // by 100 and the axis is placed again: min 0, max 10, value 1 gives 78, then 120 + 480 * 0.1 =
    // 168.
    if (axisX < 100) {
      plotLeft += 100;
      axisX = scale(values.getValue(row.getPosition()));
    }

    drawAxes();
    drawXAxis();
    drawSeries();
  }

  private void drawAxes() {
    drawLine(2, Color.BLACK, axisX, 55, axisX, 60 + 40 * (labels.size() + 1));
    for (int i = 0; i < labels.size(); i++) {
      final int y = 60 + 40 * (i + 1);
      drawLine(1, Color.BLACK, axisX - 5, y, axisX + 5, y);
      drawText(labels.get(i), 4, axisX - 10, y);
    }
  }

  private void drawXAxis() {
    drawLine(2, Color.BLACK, plotLeft - 5, 60, plotRight + 5, 60);
    for (int i = 0; i < values.size(); i++) {
      final int x = scale(values.getValue(i));
      drawLine(1, Color.BLACK, x, 55, x, 65);
      drawText(values.getName(i), 5, x, 50);
    }
  }

  private void drawSeries() {
    for (int k = 0; k < groups.size(); k++) {
      DataSeries2 group = groups.get(k);
      drawSeriesLine(group, group.getColor());
    }
  }

  private void drawSeriesLine(DataSeries2 group, Color color) {
    try {
      int x1 = scale(group.valueAt(0));
      // y 100 is the first label tick at 60 + 40 * 1; an exception on the first value drops the
      // whole line, one on a later value skips that point.
      int y1 = 100;
      for (int i = 1; i < labels.size(); i++) {
        try {
          final int x2 = scale(group.valueAt(i));
          final int y2 = y1 + 40;
          drawLine(3, color, x1, y1, x2, y2);
          x1 = x2;
          y1 = y2;
        } catch (Exception e) {
          // skip this point
        }
      }
    } catch (Exception e) {
      // ignore.
    }
  }

  private int scale(double value) {
    if (values.isEnabled()) {
      value = Math.log(value);
    }
    if (value <= minValue) {
      return plotLeft;
    } else if (value >= maxValue) {
      return plotRight;
    }
    final int axisLength = plotRight - plotLeft, v = (int) Math.round(plotLeft
        + axisLength * ((value - minValue) / (maxValue - minValue)));
    return v;
  }

}
