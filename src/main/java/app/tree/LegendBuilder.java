/*
 * Builds legends of 16 by 10 swatches beside text at 20 pixel steps, either one entry per group in
 * its own colour or one per label in palette order, and caches single swatch images per colour.
 */
package app.tree;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws coloured legend entries so the chart explains what each bar or series
 * represents.
 */
public class LegendBuilder extends ChartBase {

  private static Map<Color, BufferedImage> swatchCache = new HashMap<>();

  private final static int swatchSize = (int) Math.round(16.18);

  private LegendBuilder() {}

  static LegendBuilder buildGroupLegend(DataRow row) {
    LegendBuilder legend = new LegendBuilder();
    int x = 0;
    SeriesList groups = row.getAxis();
    for (int i = 0; i < groups.size(); i++) {
      int y = 20 * i;
      DataSeries2 group = groups.get(i);
      legend.drawBar(group.getColor(), x, y - 10, swatchSize, 10);
      legend.drawText(group.getName(), 6, x + 20, y);
    }
    return legend;
  }

  static LegendBuilder buildLabelLegend(DataRow row) {
    LegendBuilder legend = new LegendBuilder();
    ColorCursor palette = new ColorCursor();
    int x = 0;
    TextList labels = row.getValues();
    // A new ColorCursor advanced once per label, as StackedChart does per row, gives the nth entry
    // the nth colour it yields.
    for (int i = 0; i < labels.size(); i++) {
      int y = 20 * i;
      Color color = palette.next();
      legend.drawBar(color, x, y - 10, swatchSize, 10);
      legend.drawText(labels.get(i), 6, x + 20, y);
    }

    return legend;
  }

  public static BufferedImage swatchFor(Color color) {
    // The first request for a colour draws and stores its image; later requests return the stored
    // image, shared by all callers.
    if (swatchCache.get(color) == null) {
      ChartBase chart = new ChartBase();
      chart.drawBar(color, 0, 0, swatchSize, 10);
      swatchCache.put(color, chart.toImage(swatchSize, 10));
    }
    return swatchCache.get(color);
  }

}
