/*
 * Groups Item entries: the first entry supplies the key (its kind) and the state, and per-node
 * lookups call the entries' create methods. Ranges and ranks are folded across all entries.
 * EntryRouter builds these groups and appends entries through addEntry. describeNames joins
 * registry names for the entries' codes.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class EntryGroup {
    private final Workspace context;
    private final List<Item> items = new ArrayList<>();
    /**
     * Filled by the static block below; one value for all groups.
     */
    private static final String separator;

    EntryGroup(Workspace context, Item entry) {
        this.context = context;
        items.add(entry);
    }

    public void addEntry(Item entry) {
        items.add(entry);
    }

    public TreeNode6 getKey() {
        return items.get(0).getKind();
    }

    public Asset getValueType() {
        return items.get(0).getState();
    }

    /**
     * Collects the entries' code indices in a BitSet and emits registry names in registry order,
     * each once, with the separator between names. A null guard limits both loops to one pass.
     */
    public String describeNames() {
        Messages[] guard = TextWriter.getGuard();
        BitSet bits = new BitSet();
        for (Item entry : items) {
            bits.set(entry.getCode().getIndex());
            if (guard == null) {
                break;
            }
        }
        String result = "";
        for (SymbolEntry entry : EntryRegistry2.getEntries()) {
            if (bits.get(entry.getIndex())) {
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
        // Per-node state is taken from the first entry only, through createFallbackRenderer.
        return items.get(0).createFallbackRenderer(key);
    }

    /**
     * Sums createStyle results for the node from a blank Quantity; the one-element array holds the
     * running total.
     */
    public Quantity combineRange(TreeNode4 key) {
        Messages[] guard = TextWriter.getGuard();
        Quantity[] result = {null};
        result[0] = Quantity.blank();
        for (Item entry : items) {
            Quantity range = entry.createStyle(key);
            result[0] = Quantity.add(context, result[0], range);
            if (guard == null) {
                return result[0];
            }
            if (guard == null) {
                break;
            }
        }
        return result[0];
    }

    /**
     * Keeps the largest createWeight rank for the node, starting from Grade.UNRATED.
     */
    public Rank combineValue(TreeNode4 key) {
        Messages[] guard = TextWriter.getGuard();
        Rank[] result = {Grade.UNRATED};
        for (Item entry : items) {
            result[0] = Grade.max(result[0], entry.createWeight(key));
            if (guard == null) {
                return result[0];
            }
            if (guard == null) {
                break;
            }
        }
        return result[0];
    }

    /**
     * Folds createTextStyle results. The new total is computed into t before it is stored, so the
     * early return hands back a sum that includes the first entry.
     */
    public Quantity combineRangeOther(TreeNode4 key) {
        Messages[] guard = TextWriter.getGuard();
        Quantity result = Quantity.blank();
        for (Item entry : items) {
            Quantity inv = entry.createTextStyle(key);
            Quantity t = Quantity.add(context, result, inv);
            if (guard == null) {
                return t;
            }
            result = t;
            if (guard == null) {
                break;
            }
        }
        return result;
    }

    static {
        // Each character is XORed with 0x6D and a position value cycling modulo 7; the interned
        // result becomes separator.
        char[] _c = "".toCharArray();
        int _n = _c.length;
        for (int _i = 0; _i < _n; ++_i) {
            int _d = 0;
            switch (_i % 7) {
                case 0: {
                    _d = 3;
                    break;
                }
                case 1: {
                    _d = 14;
                    break;
                }
                case 2: {
                    _d = 47;
                    break;
                }
                case 3: {
                    _d = 111;
                    break;
                }
                case 4: {
                    _d = 17;
                    break;
                }
                case 5: {
                    _d = 96;
                    break;
                }
                default: {
                    _d = 102;
                }
            }
            _c[_i] = (char)(_c[_i] ^ 0x6D ^ _d);
        }
        separator = new String(_c).intern();
    }
}
