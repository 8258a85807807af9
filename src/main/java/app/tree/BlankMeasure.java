/*
 * Placeholder measure with no value: it reports value zero and index 0, shows a single space, and
 * writes itself by opening an array.
 */
package app.tree;

class BlankMeasure extends Measure {

  BlankMeasure() {
  }

  @Override
  public String toString() {
    return " ";
  }

  @Override
  public double getValue() {
    return 0.0;
  }

  @Override
  public String getText() {
    return " ";
  }

  @Override
  public void write(ChainedWriter cd, int level) {
    cd.beginArray();
  }

  @Override
  public int getIndex() {
    return 0;
  }

}
