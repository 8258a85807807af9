/*
 * Holds a rating as one or two Score symbols plus a watch flag, a rank and a ScoreSet of numeric
 * scores, and turns it into display text. The factories send null, ANY, NA and UNK to shared
 * FixedRating objects and build fresh instances for every other symbol. The static helpers accept
 * null ratings, and most of them catch exceptions and return empty text. Formatting chooses its
 * path through the ScaleIndexMap tables and takes labels and patterns from the messages array
 * filled when the class loads.
 */
package app.tree;

// Compound rating value made of up to two `Score` symbols, a watch
// flag and a rank. ANY / NA / UNK / NS are represented by shared
// FixedRating sentinels.
public class CreditRating {

  /**
   * Each sentinel keeps its symbol in FixedRating. The base fields below stay unset because
   * FixedRating goes through the no-argument constructor.
   */
  public static final CreditRating UNKNOWN = new FixedRating(Score.UNK, null);
  public static final CreditRating NOT_AVAILABLE = new FixedRating(Score.NA, null);
  public static final CreditRating ANY = new FixedRating(Score.ANY, null);
  public static final CreditRating NOT_SUBMITTED = new FixedRating(Score.NS, null);

  // Decoded message and format strings.
  private static final String[] messages = decode();

  /**
   * Lazily sized to Score.values().length squared and indexed by the ordinals of both symbols. It
   * is shared by every instance.
   */
  private static String[][] nameCache = null;

  private Score firstSymbol;
  private Score secondSymbol;  // potentially null
  private boolean watch;
  private int rank;
  /**
   * Numeric scores keyed by int. getScore reads its value, and the full constructor seeds it with
   * both symbols.
   */
  private final ScoreSet scores;

  /**
   * A null rating, or one with no first symbol, gives "". Every symbol with fixed text shares
   * messages[0], and any other symbol falls back to symbolName. The null check here runs before
   * symbolFor, so symbolFor's ANY default is never reached from this method.
   */
  public static String textOf(CreditRating creditRating) {
    if (creditRating == null) {
      return "";
    } else {
      Score score = symbolFor(creditRating);
      if (score == null) {
        return "";
      } else {
        if (score.hasFixedText()) {
          return messages[0];
        } else {
          return creditRating.symbolName();
        }
      }
    }
  }

  // The factories return the shared sentinel for ANY / NA / UNK
  // instead of creating a new object. Certain behaviors are disabled
  // for the sentinel objects.
  public static CreditRating create(Score both, boolean watch, int rank) {
    if (both == null) {
      return ANY;
    } else {
      // Both fields get the same score, so computeSymbolName prints it once. Any score other than
      // null, ANY, NA or UNK, NS included, yields a new instance.
      if (both == Score.ANY) {
        return ANY;
      } else {
        if (both == Score.NA) {
          return NOT_AVAILABLE;
        } else {
          return both == Score.UNK ? UNKNOWN : new CreditRating(both, both, watch, rank);
        }
      }
    }
  }

  public static CreditRating createPair(Score first, Score second, boolean watch, int rank) {
    // Only first is tested. second is stored as given, null included, and a null second keeps the
    // pair out of the name cache.
    if (first == null) {
      return ANY;
    } else {
      if (first == Score.ANY) {
        return ANY;
      } else {
        if (first == Score.NA) {
          return NOT_AVAILABLE;
        } else {
          return first == Score.UNK ? UNKNOWN : new CreditRating(first, second, watch, rank);
        }
      }
    }
  }

  public CreditRating() {
    scores = new ScoreSet();
  }

  protected CreditRating(Score first, Score second, boolean watch, int rank) {
    if (first == Score.NA) {
      AppLog.printLine(messages[2] + first);
    }
    firstSymbol = first;
    secondSymbol = second;
    this.watch = watch;
    this.rank = rank;
    // The set is seeded with both symbols, so getScore reflects them before any setScore call.
    this.scores = new ScoreSet();
    this.scores.add(first);
    this.scores.add(second);
  }

  /**
   * Formats messages[3] with the name, the watch flag, an action label chosen by rank, and the
   * formatted score. The dB result from FeatureFlags decides which label survives.
   */
  @Override
  public String toString() {
    Messages[] dB = FeatureFlags.getMessages();
    String symbolName = this.symbolName();
    String actionText = messages[1];
    // the rank selects the action label
    switch (rank) {
      // When dB is null, case 0 continues into case 3 and case 2 into case 1. Both end with
      // messages[5]. For example, rank 2 with null dB sets messages[11], then messages[4], then
      // messages[5]. Ranks outside 0..3 keep messages[1].
      case 0:
        actionText = messages[7];
        if (dB != null) {
          return String.format(messages[3], symbolName, watch, actionText, Formatter2.format(getScore()));
        }
      case 3:
        actionText = messages[5];
        return String.format(messages[3], symbolName, watch, actionText, Formatter2.format(getScore()));
      case 2:
        actionText = messages[11];
        if (dB != null) {
          return String.format(messages[3], symbolName, watch, actionText, Formatter2.format(getScore()));
        }
      case 1:
        actionText = messages[4];
        if (dB != null) {
          return String.format(messages[3], symbolName, watch, actionText, Formatter2.format(getScore()));
        }
        actionText = messages[5];
        return String.format(messages[3], symbolName, watch, actionText, Formatter2.format(getScore()));
      default:
        return String.format(messages[3], symbolName, watch, actionText, Formatter2.format(getScore()));
    }
  }

  public String symbolName() {
    if (nameCache == null) {
      nameCache = new String[Score.values().length][Score.values().length];
    }
    // Only a pair with both symbols present is cached, because ordinal() on a null symbol would
    // throw. Other ratings recompute the name on each call.
    if (!(firstSymbol == null || secondSymbol == null)) {
      String name = nameCache[firstSymbol.ordinal()][secondSymbol.ordinal()];
      if (name == null) {
        name = computeSymbolName();
        nameCache[firstSymbol.ordinal()][secondSymbol.ordinal()] = name;
        return name;
      } else {
        return name;
      }
    } else {
      return computeSymbolName();
    }
  }

  private String computeSymbolName() {
    // Equal symbols print once. When the first symbol has no text (null or code -1), messages[8]
    // is placed before the second symbol; otherwise both symbols fill the pattern messages[10].
    if (firstSymbol == secondSymbol) {
      return symbolOf(firstSymbol);
    } else {
      String symbol1 = symbolOf(firstSymbol);
      String symbol2 = symbolOf(secondSymbol);
      if (symbol1.length() == 0) {
        return messages[8] + symbol2;
      } else {
        return String.format(messages[10], symbol1, symbol2);
      }
    }
  }

  private String symbolOf(Score score) {
    if (score == null) {
      return "";
    } else {
      // A code of -1 gives no symbol text, the same as null.
      if (score.code() == -1) {
        return "";
      } else {
        return score.getSymbol();
      }
    }
  }

  /**
   * Unlike textOf, a null rating maps to ANY here. A rating whose first symbol is null logs
   * messages[13] and returns null.
   */
  public static Score symbolFor(CreditRating creditRating) {
    if (creditRating == null) {
      return Score.ANY;
    } else {
      Score symbol = creditRating.getFirstSymbol();
      if (symbol == null) {
        AppLog.printLine(messages[13]);
      }
      return symbol;
    }
  }

  Score getFirstSymbol() {
    return firstSymbol;
  }

  public boolean isWatch() {
    return watch;
  }

  public int getRank() {
    return rank;
  }

  /**
   * Changes this object in place and returns it. Both branches give the same result.
   */
  public CreditRating withRank(int rank) {
    if (this.rank == rank) {
      return this;
    } else {
      this.rank = rank;
      return this;
    }
  }

  /**
   * NA is logged and then still returned.
   */
  public Score requireFirstSymbol() {
    if (firstSymbol == Score.NA) {
      AppLog.printPair(messages[12], firstSymbol);
    }
    return firstSymbol;
  }

  public Score getSecondSymbol() {
    return secondSymbol;
  }

  public static boolean isNotSubmitted(CreditRating creditRating) {
    return creditRating != null && creditRating.isNotSubmitted();
  }

  protected boolean isNotSubmitted() {
    return firstSymbol == Score.NS;
  }

  public static boolean isUnknown(CreditRating creditRating) {
    return creditRating != null && creditRating.isUnknown();
  }

  boolean isUnknown() {
    return firstSymbol == Score.UNK;
  }

  public static boolean isUnavailable(CreditRating creditRating) {
    return creditRating != null && creditRating.isUnavailable();
  }

  /**
   * NS counts as unavailable here as well, so describe must test isNotSubmitted before this.
   */
  protected boolean isUnavailable() {
    return firstSymbol == Score.NA || firstSymbol == Score.NS;
  }

  public static boolean isAny(CreditRating creditRating) {
    return creditRating == null || creditRating.isAny();
  }

  /**
   * True only when each symbol is null or ANY. A rating built with the no-argument constructor
   * therefore counts as ANY.
   */
  boolean isAny() {
    if (firstSymbol == null || firstSymbol == Score.ANY) {
      return secondSymbol == null || secondSymbol == Score.ANY;
    } else {
      return false;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else {
      if (o != null && this.getClass() == o.getClass()) {
        CreditRating that = (CreditRating) o;
        return firstSymbol == that.firstSymbol && secondSymbol == that.secondSymbol;
      } else {
        return false;
      }
    }
  }

  @Override
  public int hashCode() {
    // Combines the two symbols' hashes as 31 * h1 + h2, with 0 for null, which stays consistent
    // with equals.
    int result = firstSymbol != null ? firstSymbol.hashCode() : 0;
    return 31 * result + (secondSymbol != null ? secondSymbol.hashCode() : 0);
  }

  public double getScore() {
    return scores.getValue();
  }

  /**
   * Averages the two symbol values, for example 3 and 4 give 3.5. A null symbol throws inside the
   * try, and the method returns 0.0.
   */
  public double averageValue() {
    double value;
    try {
      value = (firstSymbol.getValue() + secondSymbol.getValue()) / 2.0F;
    } catch (Exception e) {
      return 0.0;
    }
    return value;
  }

  public void setScore(int key, double value) {
    scores.put(key, value);
  }

  /**
   * Any failure, including a null rating, yields "".
   */
  static String safeSymbolName(CreditRating creditRating) {
    String name;
    try {
      name = creditRating.symbolName();
    } catch (Exception e) {
      return "";
    }
    return name;
  }

  /**
   * getScore runs first, so a null rating or a failing score gives "". The checks then go in
   * order: any, not submitted, unavailable, unknown, and finally the formatted value.
   */
  static String describe(CreditRating creditRating) {
    try {
      double value = creditRating.getScore();
      if (creditRating.isAny()) {
        return "";
      } else {
        if (creditRating.isNotSubmitted()) {
          return messages[9];
        } else {
          if (creditRating.isUnavailable()) {
            return Formatter2.NOT_AVAILABLE.toString();
          } else {
            return creditRating.isUnknown() ? Formatter2.UNKNOWN.toString() : Formatter2.formatValue(value);
          }
        }
      }
    } catch (Exception e) {
      return "";
    }
  }

  static String formatScoreValue(CreditRating creditRating) {
    try {
      // A null or ANY rating is formatted as -1.0.
      return isAny(creditRating) ? Formatter2.format(-1.0) : Formatter2.format(creditRating.getScore());
    } catch (Exception e) {
      return "";
    }
  }

  public static String formatByMeasure(ComplianceLevel measure, CreditRating creditRating) {
    String name = "";
    try {
      // Slots left unmapped are 0 and reach the default branch, which logs and leaves "". A null
      // measure throws inside the try and also yields "".
      switch (ScaleIndexMap.measureMap[measure.ordinal()]) {
        case 1:
          name = formatByTerm(Formatter._M, creditRating);
          break;
        case 2:
          name = formatByTerm(Formatter._MA, creditRating);
          break;
        case 3:
          name = formatByTerm(Formatter.P, creditRating);
          break;
        default:
          AppLog.printPair(messages[6], measure);
      }
    } catch (Exception e) {
    }

    return name;
  }

  public static String formatByTerm(Formatter term, CreditRating creditRating) {
    String text = "";
    try {
      // Cases 1-3 give the symbol name, 4-6 the description, and 7-9 the raw score. Formatter.C is
      // not mapped in ScaleIndexMap, so it reads 0 and falls to describe. text stays "" only when
      // an exception is caught.
      switch (ScaleIndexMap.termMap[term.ordinal()]) {
        case 1:
        case 2:
        case 3:
          return safeSymbolName(creditRating);
        case 4:
        case 5:
        case 6:
          return describe(creditRating);
        case 7:
        case 8:
        case 9:
          return Formatter2.format(creditRating.getScore());
        default:
          return describe(creditRating);
      }
    } catch (Exception e) {
    }

    return text;
  }

  /**
   * Fills up to 14 slots. count carries across both blocks, so the second block continues where
   * the first one stopped.
   */
  private static String[] decode() {
    String[] result = new String[14];
    int count = 0;
    // the strings are stored in two packed blocks, each with its own key
    for (int block = 0; block < 2; block++) {
      String packed = "";
      int key = block == 0 ? 91 : 115;
      int length = block == 0 ? 2 : 22;
      int pos = -1;
      while (true) {
        if (packed.isEmpty()) return result;
        // pos starts at -1, so this step lands on 0 the first time. After that it steps past the
        // length character that the previous step read.
        pos++;
        char[] chars = packed.substring(pos, pos + length).toCharArray();
        int j = 0;
        do {
          int k = j % 7;
          // Each character is XORed with the block key combined with one of seven mask values,
          // picked by its index modulo 7.
          chars[j] = (char) (chars[j] ^ (key ^ (k == 0 ? 66 : k == 1 ? 31 : k == 2 ? 53 : k == 3 ? 57 : k == 4 ? 88 : k == 5 ? 104 : 40)));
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
    }
    return result;
  }

}
