/*
 * Measure for the zero case: value and index are 0, its text is "0", and it writes itself as the
 * integer 0.
 */
package app.tree;

class ZeroMeasure extends Measure {

  ZeroMeasure() {
  }

  @Override
  public String toString() {
    return "0";
  }

  @Override
  public double getValue() {
    return 0.0;
  }

  @Override
  public String getText() {
    return "0";
  }

  @Override
  public void write(ChainedWriter cd, int level) {
    cd.writeInt(0);
  }

  @Override
  public int getIndex() {
    return 0;
  }

}
