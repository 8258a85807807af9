/*
 * Maps each Extent constant's ordinal to a case number from 1 to 3; any other constant stays 0.
 */
package app.tree;

class ExtentOrdinalMap {

  static final int[] caseIndex = new int[Extent.values().length];

  static {
    // A NoSuchFieldError is ignored, so the remaining entries still get set.
    try {
      caseIndex[Extent.NONE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      caseIndex[Extent.SOME.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      caseIndex[Extent.OVER_SOME.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
