/*
 * Backs the shared sentinel ratings. Every query answers from the single symbol field rather than
 * the inherited fields. Watch and rank are fixed at false and 0, and the score comes from the
 * symbol's own value.
 */
package app.tree;

// Shared sentinel `CreditRating` for a single `Score` symbol
// (ANY / NA / UNK / NS). Equality is identity-only, the rank cannot
// be changed and `setScore` only logs a message without changing
// any state.
class FixedRating extends CreditRating {

  // Decoded message strings.
  private static final String[] messages5 = decode();

  private final Score symbol;

  /**
   * The implicit call to the no-argument constructor leaves the inherited symbol fields null,
   * which is why each accessor below is overridden.
   */
  private FixedRating(Score kind) {
    this.symbol = kind;
  }

  @Override
  public String toString() {
    if (symbol == Score.UNK) {
      AppLog.printFormatted((Object) messages5[0], symbol.toString());
    }
    return symbol.toString();
  }

  @Override
  public String symbolName() {
    return symbol.toString();
  }

  @Override
  public Score getFirstSymbol() {
    return symbol;
  }

  @Override
  public boolean isWatch() {
    return false;
  }

  @Override
  public int getRank() {
    return 0;
  }

  @Override
  public CreditRating withRank(int rank) {
    return this;
  }

  @Override
  public Score requireFirstSymbol() {
    return symbol;
  }

  /**
   * Returns the same symbol as the first, so a sentinel reads as a pair of identical symbols.
   */
  @Override
  public Score getSecondSymbol() {
    return symbol;
  }

  @Override
  protected boolean isNotSubmitted() {
    return symbol == Score.NS;
  }

  @Override
  boolean isUnknown() {
    return symbol == Score.UNK;
  }

  /**
   * Only NA counts here, while the base class also treats NS as unavailable.
   */
  @Override
  protected boolean isUnavailable() {
    return symbol == Score.NA;
  }

  @Override
  boolean isAny() {
    return symbol == Score.ANY;
  }

  @Override
  public boolean equals(Object obj) {
    return (obj == this);
  }

  @Override
  public int hashCode() {
    return symbol.hashCode();
  }

  /**
   * Reads the symbol's value, not the inherited ScoreSet, which setScore never changes.
   */
  @Override
  public double getScore() {
    return symbol.getValue();
  }

  @Override
  public void setScore(int key, double value) {
    AppLog.printPair(messages5[2],
        String.format(messages5[1], key, value));
  }

  /**
   * marker is ignored. CreditRating passes null when it builds the sentinels.
   */
  FixedRating(Score kind, ScaleIndexMap marker) {
    this(kind);
  }

  /**
   * Works like CreditRating.decode with a single block and a different key. The first entry is 17
   * characters long.
   */
  private static String[] decode() {
    String packed = "";
    String[] result = new String[3];
    int count = 0;
    int length = 17;
    int pos = -1;
    while (true) {
      if (packed.isEmpty()) return result;
      pos++;
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      int j = 0;
      do {
        int k = j % 7;
        chars[j] = (char) (chars[j] ^ (5 ^ (k == 0 ? 71 : k == 1 ? 2 : k == 2 ? 116 : k == 3 ? 111 : k == 4 ? 56 : k == 5 ? 88 : 61)));
        j++;
      } while (j < chars.length);
      result[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) {
        break;
      }
      // each following string is prefixed by its length
      length = packed.charAt(pos);
    }
    return result;
  }

}
