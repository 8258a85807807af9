/*
 * Stores a CellState for each Node2 as a two-bit code split across two BitSets keyed by the node's
 * index: code 0 means no state (null), 1 NONE, 2 OVER_SOME and 3 SOME, and getState and setState
 * must keep that mapping in step.
 */
package app.tree;

import java.util.BitSet;

public class CellStateMap {
    private final BitSet lowBits = new BitSet();
    private final BitSet highBits = new BitSet();
    private static final CellState[] stateByCode = {
        null, CellState.NONE, CellState.OVER_SOME, CellState.SOME
    };

    /**
     * Rebuilds the code from the two bits; for example, low set and high clear gives 1, which is
     * NONE, and an index never set reads as 0, which is null.
     */
    public CellState getState(Node2 node) {
        int i = node.getIndex();
        int code = 0;
        if (lowBits.get(i)) code += 1;
        if (highBits.get(i)) code += 2;
        return stateByCode[code];
    }

    /**
     * Any non-null state other than NONE and OVER_SOME reaches the final branch.
     */
    public void setState(Node2 node, CellState state) {
        int i = node.getIndex();
        if (state == null) {
            lowBits.clear(i);
            highBits.clear(i);
            return;
        }
        if (state == CellState.NONE) {
            lowBits.set(i);
            highBits.clear(i);
            return;
        }
        if (state == CellState.OVER_SOME) {
            lowBits.clear(i);
            highBits.set(i);
            return;
        }
        // Code 3: SOME
        lowBits.set(i);
        highBits.set(i);
    }

    public void clearAll() {
        lowBits.clear();
        highBits.clear();
    }
}
