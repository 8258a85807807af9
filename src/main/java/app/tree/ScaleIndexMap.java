/*
 * Builds two lookup tables at class load that turn an enum ordinal into a small case number for
 * the switches in CreditRating. Any slot left unset stays 0 and reaches the default branch of the
 * switch that reads it.
 */
package app.tree;

// Enum-keyed switch maps consumed by `CreditRating.formatByMeasure`
// and `CreditRating.formatByTerm`.
class ScaleIndexMap {

  /**
   * Indexed by ComplianceLevel ordinal. The three listed levels get 1 to 3.
   */
  static final int[] measureMap = new int[ComplianceLevel.values().length];
  /**
   * Indexed by Formatter ordinal. Nine constants get 1 to 9, and Formatter.C is not among them.
   */
  static final int[] termMap = new int[Formatter.values()
      .length];

  static {
    // Each assignment is wrapped so that a missing enum constant leaves its slot at 0 instead of
    // failing class initialization.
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
