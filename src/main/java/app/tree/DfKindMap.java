/*
 * Maps each Category2 ordinal to a case number: LOG 1, PHYS 2, TEMPEST 3, and all other kinds 0.
 */
package app.tree;

class DfKindMap
{
    static final int[] ordinalMap = new int[Category2.values().length];

    static
    {
        try { ordinalMap[Category2.LOG.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
        try { ordinalMap[Category2.PHYS.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
        try { ordinalMap[Category2.TEMPEST.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
    }
}
