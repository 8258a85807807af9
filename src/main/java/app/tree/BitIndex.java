/*
 * Maps integer keys to BitSets of TreeItem indexes: markBit records an item under a key and
 * creates that key's set on first use, and findKey looks the item up again by scanning every key's
 * set.
 */
package app.tree;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public class BitIndex {

    private Map<Integer, BitSet> bitsByKey;

    public BitIndex() {
        bitsByKey = new HashMap<>();
    }

    public int findKey(TreeItem targetItem) {
        // HashMap keys come in no fixed order, so an index marked under several keys may report
        // any one of them.
        for (final Integer aKey : bitsByKey.keySet()) {
            boolean found = bitsByKey.get(aKey).get(targetItem.getIndex());
            if (found) {
                return aKey;
            }
        }
        // Reached when no set holds the index, so a result of 0 also covers items that were never
        // marked.
        return 0;
    }

    public void markBit(TreeItem targetItem, int aKey) {
        BitSet bits = bitsByKey.get(aKey);
        if (bits == null) {
            bits = new BitSet();
            bitsByKey.put(aKey, bits);
        }
        bits.set(targetItem.getIndex());
    }
}
