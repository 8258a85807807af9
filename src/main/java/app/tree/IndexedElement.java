package app.tree;

/** An element with a fixed bit position in the allowed-element mask of an asset. */
public class IndexedElement {
    private final int bitIndex;

    public IndexedElement(int bitIndex) {
        this.bitIndex = bitIndex;
    }

    public int getBitIndex() {
        return bitIndex;
    }
}
