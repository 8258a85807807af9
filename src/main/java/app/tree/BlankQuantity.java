/*
 * Supplies one shared Quantity that reports itself blank, returns zero from every numeric getter,
 * prints as a single space and writes nothing when serialized.
 */
package app.tree;

class BlankQuantity extends Quantity {

    private static Quantity instance;

    public static Quantity getInstance() {
        // Built on first call and reused afterward, so Quantity.blank() hands out the same object
        // each time.
        if (instance == null) {
            instance = new BlankQuantity();
        }

        return instance;
    }

    private BlankQuantity() {
        super((Tier2) null);
    }

    @Override
    public boolean isBlank() {
        return true;
    }

    @Override
    public int getIntValue() {
        return 0;
    }

    @Override
    public int getIntPart() {
        return 0;
    }

    @Override
    public double getRawValue() {
        return 0.0D;
    }

    @Override
    public double getDoubleValue() {
        return 0.0D;
    }

    @Override
    public String toString() {
        return " ";
    }

    @Override
    public void writeTo(RecordWriter out) {
    }
}
