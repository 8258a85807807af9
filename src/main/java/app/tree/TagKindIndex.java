/*
 * Maps each DocKind ordinal to a fixed index from 1 to 7, and kinds not listed keep 0. Each
 * assignment sits in its own try, so a constant missing from DocKind at run time leaves only its
 * own slot at 0.
 */
package app.tree;

class TagKindIndex {
  static final int[] ordinals = new int[DocKind.values().length];

  static {
    try {
      ordinals[DocKind.Control.ordinal()] = 1;
    } catch (NoSuchFieldError error) {
    }
    try {
      ordinals[DocKind.Question.ordinal()] = 2;
    } catch (NoSuchFieldError error) {
    }
    try {
      ordinals[DocKind.See.ordinal()] = 3;
    } catch (NoSuchFieldError error) {
    }
    try {
      ordinals[DocKind.Reference.ordinal()] = 4;
    } catch (NoSuchFieldError error) {
    }
    try {
      ordinals[DocKind.ControlLink.ordinal()] = 5;
    } catch (NoSuchFieldError error) {
    }
    try {
      ordinals[DocKind.VRerefence.ordinal()] = 6;
    } catch (NoSuchFieldError error) {
    }
    try {
      ordinals[DocKind.FamilyLink.ordinal()] = 7;
    } catch (NoSuchFieldError error) {
    }
  }
}
