/*
 * Table from each Mode2 constant's ordinal to a case number: Y is 1, N is 2, H is 3, any other
 * constant 0.
 */
package app.tree;

/**
 * Maps {@link Mode2} constants to switch case numbers.
 */
class EnumOrdinalMap {

    static final int[] ordinals = new int[Mode2.values().length];

    static {
        // A constant absent at run time throws NoSuchFieldError here, which is caught, leaving its
        // slot 0.
        try {
            ordinals[Mode2.Y.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[Mode2.N.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[Mode2.H.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
    }

}
