/*
 * Holds a table from each DocKind ordinal to a fixed case number from 1 to 7. Any constant without
 * an entry maps to 0. A NoSuchFieldError for a missing constant is swallowed, so its slot also
 * stays 0.
 */
package app.tree;

class DocKindOrdinalMap2 {
    /**
     * The array has one slot per DocKind constant. A lookup is written ordinalMap[kind.ordinal()].
     */
    static final int[] ordinalMap = new int[DocKind.values().length];

    static {
        try {
            DocKindOrdinalMap2.ordinalMap[DocKind.Control.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }
    }

    static {
        try { ordinalMap[DocKind.Question.ordinal()] = 2;}  catch (NoSuchFieldError ignored) {}
        try { ordinalMap[DocKind.See.ordinal()] = 3;}       catch (NoSuchFieldError ignored) {}
        try { ordinalMap[DocKind.Reference.ordinal()] = 4;} catch (NoSuchFieldError ignored) {}
        try { ordinalMap[DocKind.ControlLink.ordinal()] = 5;}catch (NoSuchFieldError ignored) {}
        try { ordinalMap[DocKind.VRerefence.ordinal()] = 6; }catch (NoSuchFieldError ignored) {}
        try { ordinalMap[DocKind.FamilyLink.ordinal()] = 7; }catch (NoSuchFieldError ignored) {}
    }
}
