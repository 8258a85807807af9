/*
 * Builds the same ordinal-to-case tables as ScaleIndexMap, except that termMap also maps
 * Formatter.C to 10. The switches in CreditRating read ScaleIndexMap, not this class.
 */
package app.tree;

// Variant of ScaleIndexMap that also maps `Formatter.C`.
class ExtendedScaleIndexMap {

  /**
   * Holds the same values as ScaleIndexMap.measureMap: 1 to 3 for the three listed levels and 0
   * for any other level.
   */
  static final int[] measureMap = new int[ComplianceLevel.values().length];
  static final int[] termMap = new int[Formatter.values()
      .length];

  static {
    try {
      termMap[Formatter.M.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      termMap[Formatter.M_M.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      termMap[Formatter._M.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      termMap[Formatter.MA.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      termMap[Formatter.MA_MA.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      termMap[Formatter._MA.ordinal()] = 6;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      termMap[Formatter.P.ordinal()] = 7;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      termMap[Formatter.P_.ordinal()] = 8;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      termMap[Formatter.P_P.ordinal()] = 9;
    } catch (NoSuchFieldError ignored) {
    }

    // This is the only entry that differs from ScaleIndexMap. A switch that reads this table and
    // has no case 10 would send C to its default branch.
    try {
      termMap[Formatter.C.ordinal()] = 10;
    } catch (NoSuchFieldError ignored) {
    }


    try {
      measureMap[ComplianceLevel.MATURITY.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      measureMap[ComplianceLevel.MATURITY_A.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      measureMap[ComplianceLevel.PERCENT.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }

  }

}
