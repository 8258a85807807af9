package app.tree;

import java.util.BitSet;

/** Reads which symbols an asset carries: one bit per symbol index. */
public final class AssetBits {
    private AssetBits() {
    }

    /** Sets the bit of every symbol whose attribute is set on the node. */
    public static void loadFlags(BitSet bits, Node node) {
        for (SymbolEntry entry : EntryRegistry2.getEntries()) {
            if (node.getBoolAttribute(entry.getName())) {
                bits.set(entry.getIndex());
            }
        }
    }
}
