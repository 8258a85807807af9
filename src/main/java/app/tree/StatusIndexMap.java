package app.tree;

/* Static map used to do an internal conversion between a status option, and an ordinal. */
class StatusIndexMap
{
    /*
     * Indexed by the ordinal of each EnumOption constant.
     */
    static final int[] statusOrdinals = new int[EnumOption.values().length];
    static
    {
        try { statusOrdinals[EnumOption.Planned.ordinal()] = 1; } catch (NoSuchFieldError ix) {}
        try { statusOrdinals[EnumOption.Ongoing.ordinal()] = 2; } catch (NoSuchFieldError ix) {}
        try { statusOrdinals[EnumOption.Suspended.ordinal()] = 3; } catch (NoSuchFieldError ix) {}
        try { statusOrdinals[EnumOption.Done.ordinal()] = 4; } catch (NoSuchFieldError ix) {}
        try { statusOrdinals[EnumOption.Unknown.ordinal()] = 5; } catch (NoSuchFieldError ix) {}
    }
}
