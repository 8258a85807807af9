/*
 * Measure for an arbitrary double: its text uses the level-2 short format, and its table index is
 * computed on first use and cached.
 */
package app.tree;

/**
 * Measure holding a value.
 */
public class ValueMeasure extends Measure {

  private final double value;
  private int cachedIndex = -1;

  ValueMeasure(double value) {
    this.value = value;
  }

  @Override
  public double getValue() {
    return value;
  }

  @Override
  public String getText() {
    return format(2);
  }

  @Override
  public void write(ChainedWriter co, int level) {
    String key = TreeItem.getKey();
    // At level 2 the raw double is written, and with a null key nothing else follows; otherwise
    // the localized string is also written.
    if (level == 2) {
      co.writeDouble(value);
      if (key == null) {
        return;
      }
    }

    co.writeString(formatLocalized(level));
  }

  @Override
  public int getIndex() {
    if (cachedIndex < 0) {
      cachedIndex = Measure.indexOf(value);
    }
    return cachedIndex;
  }

  @Override
  public String toString() {
    return format(2);
  }

}
