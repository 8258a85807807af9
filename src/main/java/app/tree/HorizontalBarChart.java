/*
 * Draws one horizontal bar per group inside each label's row, measured from a vertical axis placed
 * at the value chosen by the row's position. The row's series gives the value range and the ticks
 * along the top axis at y 60, and scale() maps values onto x 20 to 600.
 */
package app.tree;

import java.awt.Color;

/**
 * Draws grouped horizontal bars for comparing several named values.
 */
public class HorizontalBarChart extends ChartBase {

  private final TextList labels;
  private final DataSeries values;
  private final SeriesList groups;
  private int cursorY = 40;

  private final int left, right;
  private final double rowHeight;
  private int bottomY;

  private final int axisX, plotWidth;
  private final static int defaultGap = (int) Math.round(16.18);

  private double minValue, maxValue;

  public HorizontalBarChart(DataRow row) {
    labels = row.getValues();
    values = row.getSeries();
    groups = row.getAxis();

    left = 20;
    right = 600;
    plotWidth = right;

    // Each row holds 14 pixels per group plus 20: three groups give 62.
    rowHeight = 20 + groups.size() * 14;
    bottomY = roundToInt(60 + labels.size() * rowHeight);
    cursorY = bottomY;

    minValue = values.getValue(0);
    maxValue = values.getValue(values.size() - 1);
    if (values.isEnabled()) {
      minValue = Math.log(minValue);
      maxValue = Math.log(maxValue);
    }

    axisX = scale(values.getValue(row.getPosition()));

    drawRows();
    drawAxes();
    drawXAxis();
  }

  private void drawAxes() {
    drawLine(2, Color.BLACK, axisX, 55, axisX, 60 + rowHeight * labels.size() + 5);

    for (int i = 0; i < labels.size(); i++) {
      int y = roundToInt(60 + rowHeight * i);
      // Ticks mark the bottom edge of each row.
      drawLine(1, Color.BLACK, axisX - 5, y + rowHeight, axisX + 5, y + rowHeight);
      drawText(labels.getAlias(i), 8, axisX + 10, y);
    }
  }

  private void drawXAxis() {
    drawLine(2, Color.BLACK, left - 5, 60, right + 5, 60);
    for (int i = 0; i < values.size(); i++) {
      int x = scale(values.getValue(i));
      drawLine(1, Color.BLACK, x, 55, x, 65);
      drawText(values.getName(i), 5, x, 50);
    }
  }

  private void drawRows() {
    for (int i = 0; i < groups.size(); i++) {
      DataSeries2 group = groups.get(i);
      drawRow(i, group, group.getColor());
    }
  }

  private void drawRow(int n, DataSeries2 group, Color color) {
    for (int i = 0; i < labels.size(); i++) {
      try {
        int x = scale(group.valueAt(i));
        // Group n's bar in row i starts 20 pixels into the row and 14 below the previous group's,
        // 12 high to leave a 2 pixel gap; an exception skips only that bar.
        int y = roundToInt(60 + rowHeight * i + 20 + 14 * n);
        try {
          if (x < axisX) {
            drawBar(color, x, y, axisX - x, 12);
          } else {
            drawBar(color, axisX, y, x - axisX, 12);
          }
        } catch (Exception e) {
          throw e;
        }
      } catch (Exception e) {
        // ignore row
      }
    }
  }

  private int scale(double value) {
    if (values.isEnabled()) {
      value = Math.log(value);
    }
    // Values out of range clamp to the ends; min 0, max 10, value 5 gives 20 + 580 * 0.5 = 310.
    if (value <= minValue) {
      return left;
    } else if (value >= maxValue) {
      return right;
    }
    int axisLength = right - left;
    double axisPosition = (value - minValue) / (maxValue - minValue);
    return roundToInt(left + axisLength * axisPosition);
  }

  private int roundToInt(double value) {
    return (int) Math.round(value);
  }

}
