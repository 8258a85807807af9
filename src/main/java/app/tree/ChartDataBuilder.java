package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.Iterator;
import java.util.List;

public class ChartDataBuilder
{
  private final Workspace model;
  private final ExtendedScoreEngine settings;
  private String title;
  private List<TreeNode6> accounts;
  private static String tag;
    private static final String[] labels;

    static {
        final String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char size = '\u0005';
        setTag("");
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
                        mask = 103;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chunk[i] = (char) (chunk[i] ^ (57 ^ mask));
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

  public ChartDataBuilder(Workspace main)
  {
    this.model = main;
    this.settings = main.getOptionsContext();
  }

  public void render(GraphicsConfiguration gfx)
  {
    String tag = getTag();

    this.title = this.model.toString();

    this.accounts = this.model.getDocumentList().accountList();
    try
    {
      DataRow data = buildChart();
      if (data == null) return;

      CenterMarkRenderer renderer = new CenterMarkRenderer(this.model, data, false, gfx);

      boolean doFit = this.accounts.size() < 5;

      if (doFit) {
        renderer.zoomToFitPage();
        if (tag != null) return;
      }
      renderer.zoomToFit();
    }
    catch (Exception e)
    {
      ErrorDialogs.reportError(this.title, (Throwable) e);
    }
  }

  private DataRow buildChart()
  {
    String tag = getTag();
    try {
      TextList labels = new TextList("");
      for(TreeNode6 rec : this.accounts) {
		  labels.addWithAlias(rec.getShortLabel(), rec.toString());
	    if (tag == null) break;
      }

      SeriesList pack = new SeriesList();

      double minValue = 1.7976931348623157E+308D;
      double maxValue = 0.0D;

      DataSeries2 overall = new DataSeries2(Messages.localize(this.labels[1]), labels.size());

      // zero values do not count toward the value range
      int hitCount = 0;
      for (TreeNode6 rec : this.accounts) {
        double metric = computeScore(null, rec);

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
      if (hitCount == 0) {
        minValue = 0.0D;
      }
      pack.add(overall);

      Iterator colList = this.model.getModuleLoader().getAttributes().iterator();

      while (colList.hasNext()) {
        TreeNode4 col = (TreeNode4)colList.next();

        DataSeries2 series = new DataSeries2(col.getName(), labels.size());

        if (tag == null) break;

        for (TreeNode6 rec : this.accounts) {
          double metric = computeScore(col, rec);

          series.add(metric);

          if (metric == 0.0D) continue;

          if (metric < minValue) minValue = metric;
          if (metric > maxValue) maxValue = metric;
        }

        pack.add(series);
      }

      DataSeries scale = buildScale(minValue, maxValue);

      return new DataRow(this.title, labels, scale, pack);
    } catch (IllegalArgumentException e) {
      return null;
    } catch (Exception e1) {
      ErrorDialogs.reportError(this.labels[0], (Throwable) e1);
    }

    return null;
  }

  private double computeScore(TreeNode4 col, TreeNode6 rec)
  {
    try
    {
      Object result = computeValue(col, rec);

      if ((result instanceof Quantity))
        return Quantity.valueOf((Quantity)result);
      if ((result instanceof Grade)) {
        return ((Grade)result).getValue() / 100.0D;
      }
      return 0.0D;
    } catch (Exception ex) {
      AppLog.wrap(ex);
    }
    return 0.0D;
  }

  private DataSeries buildScale(double minValue, double maxValue)
  {
    String tag = getTag();

    if (this.model.isFastMode()) {
      DataSeries scale = new DataSeries(this.title, false);

      int i = 0;
      while (true) {
        String sc = String.format(this.labels[2],
                i);
        scale.addPoint(sc, i);
        i++;
        if (!(i - 1 < maxValue) && tag != null) {
          return scale;
        }
      }
    }

    return DataSeries.create(this.model, minValue, maxValue, true);
  }

  Object computeValue(TreeNode4 col, TreeNode6 rec)
  {
    String tag = getTag();

    Rank score = this.settings.evaluate(col, rec, null, null, null, null);

    if (score == null) return Grade.UNRATED;
    if (Messages.currentBundle() == null) { setTag(""); }
    return score;
  }

  public static void setTag(String tag)
  {
    ChartDataBuilder.tag = tag;
  }

  public static String getTag() {
    return tag;
  }
}
