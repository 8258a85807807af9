package app.tree;

import java.text.DecimalFormatSymbols;

/**
 * A quantity with level-dependent formatting.
 */
public abstract class Measure {

  /**
   * BLANK.
   */
  public static final Measure BLANK;
  /**
   * ZERO.
   */
  public static final Measure ZERO;

  private static Measure[] VALUES;
  private static final LevelEntry[][] TABLE;
  private static final double[] THRESHOLDS;
  private static final String[] LABELS;

  static {
    LABELS = Measure.decodeStrings();
    BLANK = new BlankMeasure();
    ZERO = new ZeroMeasure();

    Measure.VALUES = new Measure[]{
        new ValueMeasure(0.01),
        new ValueMeasure(0.1),
        new ValueMeasure(0.5),
        new ValueMeasure(1.0),
        new ValueMeasure(2.0),
        new ValueMeasure(3.0),
        new ValueMeasure(4.0),
        new ValueMeasure(5.0),
        new ValueMeasure(10.0),
        new ValueMeasure(50.0),
        new ValueMeasure(100.0),
    };

    double[] levels = new double[]{
        0.01, 0.1, 1.0, 10, 100
    };
    TABLE = new LevelEntry[5][levels.length];
    for (int i = 0; i < 5; ++i) {
      for (int j = 0; j < levels.length; ++j) {
        TABLE[i][j] = new LevelEntry(i, j, levels[j]);
      }
    }
    THRESHOLDS = new double[levels.length - 1];
    for (int i = 0; i < THRESHOLDS.length; ++i) {
      THRESHOLDS[i] = Math.sqrt(levels[i] * levels[i + 1]);
    }
  }

  /**
   * Get a measure.
   *
   * @param value double
   * @return Measure
   */
  public static Measure of(double value) {
    String dataKey = TreeItem.getKey();

    if (value <= 0.0001) {
      return ZERO;
    }

    for (Measure m : VALUES) {
      double kv = m.getValue();
      double df = Math.abs((kv - value) / kv);
      if (df < 0.01) {
        return m;
      }

      if (dataKey != null) {
        break;
      }
    }

    return new ValueMeasure(value);
  }

  /**
   * Get internal value.
   *
   * @return double
   */
  public abstract double getValue();

  /**
   * Format to text format.
   *
   * @return String
   */
  public abstract String getText();

  /**
   * Format text for the given level.
   *
   * @param level int
   * @return String
   */
  public final String format(int level) {
    if (this == BLANK) {
      return "";
    }
    if (this == ZERO) {
      return "";
    }

    double value = getValue();
    if (value < 0) {
      return "";
    }
    if (value == 0) {
      return "";
    }
    if (level == 2) {
      return Numbers.formatShort(value);
    }

    int index = getIndex();
    return TABLE[level][index].getText();
  }

  /**
   * Format according to locale.
   *
   * @param level int
   * @return String
   */
  public String formatLocalized(int level) {
    String str = format(level);
    DecimalFormatSymbols localSymbols = new DecimalFormatSymbols(
        LocaleStrings.getLocale());
    char sep = localSymbols.getDecimalSeparator();
    if (!str.contains(sep + "")) {
      str += sep + LABELS[5];
    }
    return str;
  }

  /**
   * Write to the given writer.
   *
   * @param co    ChainedWriter
   * @param level int
   */
  public abstract void write(ChainedWriter co, int level);

  /**
   * Get index based on value.
   *
   * @return int
   */
  public abstract int getIndex();

  static int indexOf(double value) {
    int rc;
    String dataKey = TreeItem.getKey();

    for (int i = 0; i < THRESHOLDS.length; ++i) {
      double th = THRESHOLDS[i];
      rc = (value < th) ? -1 : ((value == th) ? 0 : 1);

      if (dataKey != null) {
        return rc;
      }

      if (rc < 0) {
        return i;
      }
      if (dataKey != null) {
        break;
      }
    }

    rc = TABLE[0].length - 1;
    return rc;
  }

  /**
   * Get larger of two values.
   *
   * @param v1 Measure
   * @param v2 Measure
   * @return Measure
   */
  public static Measure larger(Measure v1, Measure v2) {
    if (v1 == null) {
      return v2;
    }
    if (v2 == null) {
      return v1;
    }
    if (v1.getValue() > v2.getValue()) {
      return v1;
    }
    return v2;
  }

  /**
   * Get a pre-calculated level table.
   *
   * @param i int
   * @return LevelEntry[]
   */
  public static LevelEntry[] getRow(int i) {
    return TABLE[i];
  }

  /**
   * Get label.
   *
   * @param level int
   * @return String
   */
  static String labelFor(int level) {
    switch (level) {
      case 1:
        return LABELS[0];
      case 3:
        if (Messages.hasText(LABELS[4])) {
          return LABELS[6];
        }
        return LABELS[2];
      case 0:
        return LABELS[3];
      case 4:
        return LABELS[8];
      default:
        break;
    }
    return null;
  }

  /**
   * Get label.
   *
   * @param level int
   * @return String
   */
  public static String labelOrDefault(int level) {
    String label = Measure.labelFor(level);
    if (Messages.hasText(label)) {
      return Messages.clean(label);
    }
    return Messages.clean(Measure.LABELS[1]);
  }

  /**
   * Get label.
   *
   * @param level int
   * @return String
   */
  public static String defaultLabel(int level) {
    return Messages.get(LABELS[7]);
  }

  // Strings are stored XOR-masked in length-prefixed chunks.
  private static String[] decodeStrings() {
    String[] values = new String[9];
    int count = 0;
    String[] packed = {"", ""};
    int[] keys = {77, 88};
    int[] mask = {102, 11, 113, 63, 28, 90, 45};
    for (int part = 0; part < packed.length; ++part) {
      String data = packed[part];
      int length = data.length();
      int len = 10;
      int pos = 0;
      while (true) {
        if (data.isEmpty()) return values;
        char[] chars = data.substring(pos, pos + len).toCharArray();
        for (int i = 0; i < chars.length; ++i) {
          chars[i] = (char) (chars[i] ^ (keys[part] ^ mask[i % 7]));
        }
        values[count++] = new String(chars).intern();
        pos += len;
        if (pos >= length) {
          break;
        }
        len = data.charAt(pos);
        ++pos;
      }
    }
    return values;
  }

}
