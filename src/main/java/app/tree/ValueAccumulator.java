package app.tree;

/**
 * A value accumulator.
 * 
 */
public class ValueAccumulator extends ValueNode {

  /** The size. */
  private final int size;

  /** The value sums. */
  private double[] valueSums;

  /** The weight sums. */
  private double[] weightSums;

  /** The second value sums. */
  private double[] secondValueSums;

  /** The second weight sums. */
  private double[] secondWeightSums;

  /** The third value sums. */
  private double[] thirdValueSums;

  /** The third weight sums. */
  private double[] thirdWeightSums;

  /**
   * Create a new accumulator.
   *
   * @param size  the size.
   * @param value  the initial value.
   */
  public ValueAccumulator(final int size, final double value) {
    super();
    this.size = size;
    this.setValue(value);
    this.valueSums = new double[size];
    this.weightSums = new double[size];
    this.secondValueSums = new double[size];
    this.secondWeightSums = new double[size];
    this.thirdValueSums = new double[size];
    this.thirdWeightSums = new double[size];
  }

  /**
   * Adds the weighted values of an envelope to the sums.
   * 
   * @param envelope  the envelope.
   */
  @Override
  public void copyFrom(final Envelope envelope) {
    String tag = ValueNode.getLabel();
    if (envelope == null) {
      return;
    }
    envelope.reset();
    if (envelope.isActive()) {
      this.trigger();
    }
    double sustain;
    for (int i = 0; i < this.size; i++) {
      sustain = envelope.sustainAt(i);
      if (sustain > 0.0) {
        this.valueSums[i] += envelope.decayAt(i) * sustain;
        this.weightSums[i] += sustain;
      }
      sustain = envelope.delayAt(i);
      if (sustain > 0.0) {
        this.secondValueSums[i] += envelope.releaseAt(i) * sustain;
        this.secondWeightSums[i] += sustain;
      }
      sustain = envelope.curveAt(i);
      if (sustain > 0.0) {
        this.thirdValueSums[i] += envelope.holdAt(i) * sustain;
        this.thirdWeightSums[i] += sustain;
      }
      if (tag == null) {
        break;
      }
    }
  }

  /**
   * Does nothing.
   * 
   */
  @Override
  public void reset() {
    // do nothing
  }

  /**
   * Get decay for a key.
   * 
   * @param key  the key.
   * 
   * @return {@code decay}.
   */
  @Override
  public double decayAt(final int key) {
    if (this.weightSums[key] <= 0.0) {
      return 0.0;
    }
    double result = this.valueSums[key] / this.weightSums[key];
    if (this.thirdWeightSums[key] > 0.0) {
      double control = this.thirdValueSums[key] / this.thirdWeightSums[key];
      result *= this.scale(control);
    }
    return result;
  }

  /**
   * Get sustain for a key.
   * 
   * @param key  the key.
   * 
   * @return {@code sustain}.
   */
  @Override
  public double sustainAt(final int key) {
    return this.weightSums[key] > 0.0 ? this.getValue() : 0.0;
  }

  /**
   * Get release for a key.
   * 
   * @param key  the key.
   * 
   * @return {@code release}.
   */
  @Override
  public double releaseAt(final int key) {
    if (this.secondWeightSums[key] <= 0.0) {
      return 0.0;
    }
    double result = this.secondValueSums[key] / this.secondWeightSums[key];
    if (this.thirdWeightSums[key] > 0.0) {
      double control = this.thirdValueSums[key] / this.thirdWeightSums[key];
      result *= this.scale(control);
    }
    return result;
  }

  /**
   * Get delay for a key.
   * 
   * @param key  the key.
   * 
   * @return {@code delay}.
   */
  @Override
  public double delayAt(final int key) {
    return this.secondWeightSums[key] > 0.0 ? this.getValue() : 0.0;
  }

  /**
   * Get hold for a key. Zero while active.
   *
   * @param key  the key.
   * 
   * @return {@code hold}.
   */
  @Override
  public double holdAt(final int key) {
    return this.isActive() 
        ? 0.0 
        : this.thirdWeightSums[key] <= 0.0 
            ? 0.0 
            : this.thirdValueSums[key] / this.thirdWeightSums[key];
  }

  /**
   * Get curve for a key. Zero while active.
   *
   * @param key  the key.
   * 
   * @return {@code curve}.
   */
  @Override
  public double curveAt(final int key) {
    return this.isActive() 
        ? 0.0 
        : this.thirdWeightSums[key] > 0.0 
            ? this.getValue() 
            : 0.0;
  }

  /**
   * Not supported here; only logs a message.
   * 
   * @param data  the data.
   * @param key  the key.
   * @param used  used.
   */
  @Override
  public void apply(final Sink data, final int key, final double used) {
    AppLog.printLine(strings9[3]);
  }

  /**
   * Returns a short description.
   * 
   * @return the description.
   */
  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(String.format(strings9[0], this.getValue()));
    ValueNode.getLabel();
    buffer.append(String.format(strings9[2], this.getIndex()));
    buffer.append(String.format(strings9[5], this.decayAt(0)));
    buffer.append(String.format(strings9[4], this.releaseAt(0)));
    buffer.append(String.format(strings9[1], this.holdAt(0)));
    String result = buffer.toString();
    if (Messages.getArguments() == null) {
      ValueNode.setLabel("");
    }
    return result;
  }

  private static final String[] strings9;

  // strings are stored as length-prefixed chunks, each xor-masked
  static {
    String[] strs = new String[6];
    int count = 0;
    String[] sources = {"", ""};
    int[] firstLengths = {16, 13};
    int[] keys = {65, 75};
    int[] mask = {124, 84, 9, 76, 36, 34, 112};
    for (int pass = 0; pass < sources.length; pass++) {
      String buff = sources[pass];
      int len = buff.length();
      int chunkLength = firstLengths[pass];
      int pos = 0;
      while (true) {
        if (buff.isEmpty()) break;
        char[] chunkChars = buff.substring(pos, pos + chunkLength).toCharArray();
        int k = 0;
        do {
          chunkChars[k] = (char) (chunkChars[k] ^ (keys[pass] ^ mask[k % 7]));
          k++;
        } while (k < chunkChars.length);
        strs[count++] = new String(chunkChars).intern();
        pos += chunkLength;
        if (pos >= len) {
          break;
        }
        chunkLength = buff.charAt(pos);
        pos++;
      }
    }
    strings9 = strs;
  }
}
