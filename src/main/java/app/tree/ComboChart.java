/*
 * Draws the last group of one data row as bars sorted ascending by value, overlaid with a line of
 * each bar's running share of the group total. The constructor does all the work: it sizes bars
 * from the label count, takes the value range from the row's series, sets the horizontal axis at
 * the value chosen by the row's position, reorders labels and group together, then draws. scale()
 * maps raw values onto y 400 to 50; toY() maps fractions 0 to 1 onto the same band.
 */
package app.tree;

import java.awt.Color;

/**
 * Renders a combo chart that combines sorted bars with a cumulative line for the same category axis.
 */
public class ComboChart extends ChartBase {

  private final TextList labels;
  private final DataSeries values;

  private final int axisY;

  private double minValue, maxValue;

  private static final int defaultGap = (int) Math.round(16.18);

  /**
   * Shared by all instances and filled only on the first construction, with points at fractions 0,
   * 0.25, 0.5, 0.75 and 1.
   */
  private static DataSeries colorScale;
  private final static String[] labelNames;

  private int barWidth;
  private double barThickness;
  private int plotRight;

  static {
    // decode the packed label strings, chunk by chunk
    String literal = "";
    int offset = 0, length = literal.length(), step = -1;
    int chunkLength = 3;
    int keyMask = 33;
    boolean lastPart = false;
    String[] result = new String[6];
    // Each character of a chunk is XORed with keyMask combined with one of seven masks picked by
    // its position modulo 7; the character after a chunk gives the next chunk's length, and a
    // second literal follows with keyMask 2.
    while (true) {
      if (literal.isEmpty()) break;
      step++;
      String chunk = literal.substring(step, step + chunkLength);

      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 27;
            break;
          case 1:
            mask = 66;
            break;
          case 2:
            mask = 82;
            break;
          case 3:
            mask = 34;
            break;
          case 4:
            mask = 18;
            break;
          case 5:
            mask = 85;
            break;
          default:
            mask = 33;
            break;
        }
        chars[index] = (char) (chars[index] ^ (keyMask ^ mask));
        index++;
      } while (index < chars.length);
      result[offset++] = new String(chars).intern();

      if ((step += chunkLength) < length) {
        chunkLength = literal.charAt(step);
        continue;
      }
      if (lastPart) {
        break;
      }
      // continue with the second packed literal
      literal = "";
      length = literal.length();
      chunkLength = 3;
      step = -1;
      keyMask = 2;
      lastPart = true;
    }
    labelNames = result;
  }

  public ComboChart(DataRow row) {
    int i;

    plotRight = 400;
    if (colorScale == null) {
      colorScale = new DataSeries(Strings.lookup(labelNames[2]));
      colorScale.addPoint(labelNames[1], 0);
      colorScale.addPoint(labelNames[5], 0.25);
      colorScale.addPoint(labelNames[4], 0.5);
      colorScale.addPoint(labelNames[0], 0.75);
      colorScale.addPoint(labelNames[3], 1);
    }

    labels = new TextList(row.getValues());
    values = row.getSeries();
    SeriesList groups = row.getAxis();

    if (labels.size() == 0) {
      barWidth = 40;
    } else {
      // Bars share 640 pixels but never exceed 40: 20 labels give 32, 100 labels give 6.
      barWidth = Math.min(40, 640 / labels.size());
    }

    // The drawn bar is two pixels narrower than its slot, clamped to 1..15: a 32 slot gives 15, a
    // 6 slot gives 4.
    barThickness = Math.max(1, Math.min(15, barWidth - 2));
    plotRight = 60 + barWidth * labels.size();
    minValue = values.getValue(0);
    // The first and last series points bound the scale; when logarithmic, the bounds are logged
    // here and scale() logs each value.
    maxValue = values.getValue(values.size() - 1);

    if (values.isEnabled()) {
      minValue = Math.log(minValue);
      maxValue = Math.log(maxValue);
    }

    axisY = scale(values.getValue(row.getPosition()));
    DataSeries2 group = new DataSeries2(groups.get(groups.size() - 1));

    // idx starts as the identity permutation and is sorted alongside order, so applying it to both
    // labels and group keeps each label beside its value.
    Integer[] idx = new Integer[labels.size()];
    double[] order = new double[labels.size()];
    i = 0;
    do {
      if (i >= order.length) {
        break;
      }
      idx[i] = i;
      order[i] = group.valueAt(i);
      ++i;
    } while (true);

    ArrayUtils.sortParallelAscending(idx.length, order, idx);
    labels.reorder(idx);
    group.reorder(idx);
    drawBars(group, Color.BLUE);
    drawCumulativeLine(group, Color.RED);

    drawAxes();
    drawYAxis();
    drawColorScale();
  }

  private void drawAxes() {
    int x2 = 60 + barWidth * (labels.size() + 1), i = 0;
    drawLine(2, Color.BLACK, 55, axisY, x2, axisY);
    do {
      if (i >= labels.size()) {
        break;
      }
      int x1 = 60 + barWidth * (i + 1);
      drawLine(1, Color.BLACK, x1, axisY - 5, x1, axisY + 5);
      drawRotatedText(labels.get(i), 4, x1, axisY + 20, -Math.PI / 3);
      ++i;
    } while (true);
  }

  private void drawYAxis() {
    int index = 0;
    drawLine(2, Color.BLACK, 60, 405, 60, 45);
    do {
      if (index >= values.size()) {
        return;
      }
      int y = scale(values.getValue(index));
      drawLine(1, Color.BLACK, 55, y, 65, y);
      drawText(values.getName(index), 4, 50, y);
      ++index;
    } while (true);
  }

  private void drawColorScale() {
    int index = 0;
    final int right = 60 + barWidth * (labels.size() + 1);
    drawLine(2, Color.BLACK, right, 405, right, 45);

    do {
      if (index >= colorScale.size()) {
        return;
      }
      int y = toY(colorScale.getValue(index));
      drawLine(1, Color.BLACK, right - 5, y, right + 5, y);
      drawText(colorScale.getName(index), 6, right + 10, y);
      ++index;
    } while (true);
  }

  private void drawBars(DataSeries2 group, Color color) {
    // Starting at 60 + barWidth - barThickness puts each bar's right edge on its tick at 60 +
    // barWidth * (i + 1).
    int x = (int) Math.round(60 + barWidth - barThickness);
    for (int i = 0; i < labels.size(); i++) {
      try {
        int y = scale(group.valueAt(i));

        try {
          // Bars grow from axisY toward the value, up or down; an exception on one bar is
          // swallowed so the rest still draw.
          if (y < axisY) {
            drawBar(color, x, y, barThickness, axisY - y);
          } else {
            drawBar(color, x, axisY, barThickness, y - axisY);
          }
        } catch (Exception e) {
          throw e;
        }
      } catch (Exception e) {
        // ignore
      }

      x += barWidth;
    }
  }

  private void drawCumulativeLine(DataSeries2 group, Color color) {
    int x1 = 60 + barWidth;

    // Compute total
    double value = 0;
    for (int i = 0; i < labels.size(); i++) {
      value += group.valueAt(i);
    }
    // A zero total would divide by zero, so no line is drawn.
    if (value == 0) {
      return;
    }
    double height = group.valueAt(0);
    // Values 1, 1, 2 give shares 0.25, 0.5 and 1, at y 313, 225 and 50.
    int y1 = toY(height / value);
    for (int i = 1; i < labels.size(); i++) {
      try {
        final int x2 = x1 + barWidth;
        height += group.valueAt(i);
        final int y2 = toY(height / value);
        drawLine(3, color, x1, y1, x2, y2);
        x1 = x2;
        y1 = y2;
      } catch (Exception e) {
        // skip this point
      }
    }
  }

  private int scale(double value) {
    if (values.isEnabled()) {
      value = Math.log(value);
    }
    // Values at or past the bounds clamp to 400 or 50; min 0, max 100, value 50 gives 400 - 350 *
    // 0.5 = 225.
    if (value <= minValue) {
      return 400;

    } else if (value >= maxValue) {
      return 50;
    }
    value = 400 - 350 * ((value - minValue) / (maxValue - minValue));
    return (int) Math.round(value);
  }

  private int toY(double valueUnit) {
    double v = 400 - 350 * valueUnit;
    return (int) Math.round(v);
  }

}
