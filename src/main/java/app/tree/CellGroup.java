/*
 * Collects cells under the first cell's keys and state and folds their per-node ranges and ranks.
 * It also renders the set of the cells' codes as a joined name list. Key and state getters read
 * the first cell, which the constructor always supplies. describeNames reads the shared registry
 * from EntryRegistry2 and joins names with the static separator built in the class initializer.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class CellGroup {
    private final Workspace context;
    private final List<Cell3> items = new ArrayList<Cell3>();
    /**
     * Set once by the static block at the end of the class and shared by every instance.
     */
    private static final String separator;

    CellGroup(Workspace context, Cell3 cell) {
        this.context = context;
        items.add(cell);
    }

    public void addCell(Cell3 cell) {
        items.add(cell);
    }

    public TreeNode6 getKey() {
        return items.get(0).getKey();
    }

    public TreeNode6 getOtherKey() {
        return items.get(0).getOtherKey();
    }

    public Asset getValueType() {
        return items.get(0).getState();
    }

    /**
     * Marks each cell's code index in a BitSet, then walks the registry in its own order and
     * appends the name of each marked entry. Duplicates collapse, and the order follows the
     * registry, not the cells. For example, codes at indices 3, 1, 3 set bits 1 and 3, giving the
     * name at index 1, then the separator, then the name at index 3.
     */
    public String describeNames() {
        Messages[] guard = TextWriter.getGuard();
        BitSet bits = new BitSet();
        for (Cell3 cell : items) {
            bits.set(cell.getCode().getIndex());
            if (guard == null) {
                break;
            }
        }
        String result = "";
        for (SymbolEntry entry : EntryRegistry2.getEntries()) {
            if (bits.get(entry.getIndex())) {
                // The separator goes only between names, never before the first.
                if (result.length() > 0) {
                    result += separator;
                }
                result += entry.getName();
            }
            if (guard == null) {
                break;
            }
        }
        return result;
    }

    public Measure getStateFor(TreeNode4 key) {
        return items.get(0).getStateFor(key);
    }

    /**
     * Folds each cell's range for the node with Quantity.add; a null guard stops after the first
     * cell.
     */
    public Quantity combineRange(TreeNode4 key) {
        Messages[] guard = TextWriter.getGuard();
        Quantity result = Quantity.blank();
        for (Cell3 cell : items) {
            Quantity inv = cell.getRangeFor(key);
            result = Quantity.add(context, result, inv);
            if (guard == null) {
                return result;
            }
            if (guard == null) {
                break;
            }
        }
        return result;
    }

    /**
     * Highest rank across cells via Grade.max, seeded with Grade.UNRATED.
     */
    public Rank combineValue(TreeNode4 key) {
        Messages[] guard = TextWriter.getGuard();
        Rank result = Grade.UNRATED;
        for (Cell3 cell : items) {
            result = Grade.max(result, cell.getValueFor(key));
            if (guard == null) {
                return result;
            }
            if (guard == null) {
                break;
            }
        }
        return result;
    }

    public Quantity combineRangeOther(TreeNode4 key) {
        Messages[] guard = TextWriter.getGuard();
        Quantity result = Quantity.blank();
        for (Cell3 cell : items) {
            Quantity inv = cell.getOtherRangeFor(key);
            result = Quantity.add(context, result, inv);
            if (guard == null) {
                return result;
            }
            if (guard == null) {
                break;
            }
        }
        return result;
    }

    static {
        // Rewrites each character by XOR with 6 and a value that cycles with the position modulo
        // 7, then interns the text as separator.
        char[] _c = "".toCharArray();
        int _n = _c.length;
        for (int _i = 0; _i < _n; ++_i) {
            int _d = 0;
            switch (_i % 7) {
                case 0: {
                    _d = 13;
                    break;
                }
                case 1: {
                    _d = 55;
                    break;
                }
                case 2: {
                    _d = 111;
                    break;
                }
                case 3: {
                    _d = 84;
                    break;
                }
                case 4: {
                    _d = 63;
                    break;
                }
                case 5: {
                    _d = 104;
                    break;
                }
                default: {
                    _d = 9;
                }
            }
            _c[_i] = (char)(_c[_i] ^ 6 ^ _d);
        }
        separator = new String(_c).intern();
    }
}
