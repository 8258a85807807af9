/*
 * Builds and shows a chart of scores for one account across the workspace's flagged categories.
 * render stores the account and its text, then buildChart scores each category once overall and
 * once per attribute column through computeScore and computeValue, which ask the options context
 * to evaluate. buildChart tracks the nonzero minimum and maximum to build a scale and packs the
 * series into a DataRow, which render hands to a CenterMarkRenderer fitted to the page. Errors are
 * reported through ErrorDialogs, and an IllegalArgumentException while building yields no chart.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.Iterator;
import java.util.List;

public class ChartBuilder
{
  private final Workspace model;
  private final ExtendedScoreEngine settings;
  /**
   * Set by each render call and read by computeValue, so render must run before buildChart.
   */
  private TreeNode6 account;
  /**
   * The account's text, used as the chart title, the fast-mode scale name and the error dialog
   * title.
   */
  private String label;
    private static final String[] labels;

    static {
        final String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char size = '\t';
        int pos = -1;
        while (true) {
            if (encoded.isEmpty()) break;
            ++pos;
            final char[] chunk = encoded.substring(pos, pos + size).toCharArray();
            final int chunkLength = chunk.length;
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chunk[i] = (char) (chunk[i] ^ (56 ^ mask));
                i++;
            } while (i < chunkLength);
            decoded[index++] = new String(chunk).intern();
            if ((pos += size) >= encodedLength) {
                break;
            }
            size = encoded.charAt(pos);
        }

        labels = decoded;
    }

  public ChartBuilder(Workspace main)
  {
    this.model = main;
    this.settings = main.getOptionsContext();
  }

  public void render(TreeNode6 account, GraphicsConfiguration gfx)
  {
    this.account = account;
    this.label = account.toString();
    try
    {
      DataRow data = buildChart();
      // A null DataRow means building failed or was rejected, so nothing is drawn.
      if (data == null) return;

      CenterMarkRenderer renderer = new CenterMarkRenderer(this.model, data, false, gfx);

      renderer.zoomToFitPage();
    } catch (Exception e) {
      ErrorDialogs.reportError(this.label, (Throwable) e);
    }
  }

  private DataRow buildChart()
  {
    // The loops below visit every item only while ChartDataBuilder's shared tag is non-null; a
    // null tag stops each loop after its first item.
    String tag = ChartDataBuilder.getTag();
    try {
      List nodeList = this.model.getFlaggedItems();
      TextList labels = new TextList("");

	  for(Category2 category : (List<Category2>)nodeList) {
		  labels.addWithAlias(category.getPrefix(), category.getFullText());
	    if (tag == null) break;
      }

      SeriesList pack = new SeriesList();

      // Starting at Double.MAX_VALUE lets the first nonzero score become the minimum, for example
      // scores 0, 0.4 and 0.7 give a range of 0.4 to 0.7; maxValue starts at 0, so negative scores
      // never raise it.
      double minValue = 1.7976931348623157E+308D;
      double maxValue = 0.0D;

      DataSeries2 overall = new DataSeries2(Messages.localize(this.labels[0]), labels.size());

      // zero values do not count toward the value range
      int hitCount = 0;
      for(Category2 nd : (List<Category2>)nodeList) {
        double metric = computeScore(null, nd);

        overall.add(metric);

        int sign = metric > 0.0D ? 1 : metric == 0.0D ? 0 : -1;
        if (tag == null) {
          hitCount = sign;
          break;
        }
        if (sign == 0) continue;

        if (metric < minValue) minValue = metric;
        if (metric > maxValue) maxValue = metric;

        hitCount++;
      }
      // If every overall score was zero, minValue would still be Double.MAX_VALUE, so it is reset
      // to 0 to keep the scale range usable.
      if (hitCount == 0) {
        minValue = 0.0D;
      }
      pack.add(overall);

      // One series per attribute column, with its values in the same category order as the labels.
      Iterator colList = this.model.getModuleLoader().getAttributes().iterator();

      boolean hasNext = colList.hasNext();
      columns:
      while (hasNext) {
        TreeNode4 col = (TreeNode4)colList.next();

        DataSeries2 series = new DataSeries2(col.getName(), labels.size());

		for(Category2 node2 : (List<Category2>)nodeList) {
          double metric = computeScore(col, node2);

          series.add(metric);

          int sign = metric > 0.0D ? 1 : metric == 0.0D ? 0 : -1;
          if (tag == null) {
            // With a null tag, a nonzero first score moves on to the next column without adding
            // this series, and a zero score ends the column loop.
            hasNext = sign != 0;
            continue columns;
          }
          if (sign == 0) continue;

          if (metric < minValue) minValue = metric;
          if (metric > maxValue) maxValue = metric;
        }
        pack.add(series);
        if (tag == null) break;
        hasNext = colList.hasNext();
      }

      DataSeries scale = buildScale(minValue, maxValue);

      return new DataRow(this.label, labels, scale, pack);
    } catch (IllegalArgumentException e) {
      return null;
    } catch (Exception e1) {
      ErrorDialogs.reportError(this.labels[2], (Throwable) e1);
    }

    return null;
  }

  /**
   * Turns an evaluated result into a number: a Quantity by its numeric value, and a Grade as its
   * value divided by 100, so 75 gives 0.75. Any other result, or an exception, gives 0.
   */
  private double computeScore(TreeNode4 col, Category2 node)
  {
    try {
      Object result = computeValue(col, node);

      if ((result instanceof Quantity))
        return Quantity.valueOf((Quantity)result);
      if ((result instanceof Grade)) {
        return ((Grade)result).getValue() / 100.0D;
      }

      return 0.0D;
    } catch (Exception ex) {
      AppLog.wrap(ex);
    }return 0.0D;
  }

  /**
   * In fast mode, adds integer ticks 0, 1, 2 and so on, stopping after the first tick that is not
   * below maxValue; for example, maxValue 2.3 gives ticks 0 to 3. Otherwise DataSeries.create
   * derives the scale from the range.
   */
  private DataSeries buildScale(double minValue, double maxValue)
  {
    String tag = ChartDataBuilder.getTag();
    if (this.model.isFastMode()) {
      DataSeries scale = new DataSeries(this.label, false);

      int i = 0;
      while (true) {
        String value = String.format(this.labels[1],
                i);
        scale.addPoint(value, i);
        i++;
        if (!(i - 1 < maxValue) && tag != null) {
          return scale;
        }
      }
    }

    return DataSeries.create(this.model, minValue, maxValue, true);
  }

  /**
   * Evaluates the stored account for the column and category; a null rank is replaced by
   * Grade.UNRATED.
   */
  Object computeValue(TreeNode4 col, Category2 node)
  {
    String tag = ChartDataBuilder.getTag();

    Rank score = this.settings.evaluate(col, this.account, null, null, node, null);

    if (score == null) return Grade.UNRATED;
    if (tag == null) Messages.init(new String[1]);

    return score;
  }
}
