/*
 * Merges summaries, Item entries and Cell3 cells into one summary per key and owner. Each summary
 * keeps a running overall state, rank and range, plus a StyleState for each node the module loader
 * lists. buildAll walks the input and picks each object's handler by runtime type; the handler
 * finds a matching summary by linear search or appends a new one, then folds the object in. Each
 * add call overwrites key and owner with the object's own, so a fresh summary takes its identity
 * from its first object.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MergedSummary {
    private final Workspace context;
    /**
     * Raw list of everything merged in, holding entries, cells and the items of absorbed summaries
     * alike.
     */
    private final List items = new ArrayList();
    private final List<TreeNode4> keys;
    private final Set<SymbolEntry> seenTypes;
    private TreeNode6 key;
    private AbstractItem owner;
    private Measure state;
    private Rank value;
    private Quantity range;
    /**
     * One StyleState per node from keys, created in the constructor; the per-key accessors read
     * from it.
     */
    private final Map<TreeNode4, StyleState> statesByKey;
    private static final String separator;

    /**
     * Returns a new list. Objects that are none of the three handled types pass through dispatch
     * without effect.
     */
    public static List<MergedSummary> buildAll(Workspace context, List items) {
        ArrayList result = new ArrayList();
        Messages[] guard = TextWriter.getGuard();
        for (Object o : items) {
            MergedSummary.dispatch(context, result, o);
            if (guard == null) {
                break;
            }
        }
        return result;
    }

    /**
     * The three instanceof tests are independent, so an object is routed once for each handled
     * type it is an instance of.
     */
    private static void dispatch(Workspace context, List<MergedSummary> result, Object o) {
        if (o instanceof MergedSummary) {
            MergedSummary.findOrCreateForSummary(context, result, (MergedSummary)o).absorb((MergedSummary)o);
        }
        if (o instanceof Item) {
            MergedSummary.findOrCreateForItem(context, result, (Item)o).addEntry((Item)o);
        }
        if (o instanceof Cell3) {
            MergedSummary.findOrCreateForCell(context, result, (Cell3)o).addCell((Cell3)o);
        }
    }

    /**
     * Returns the first summary with the same key and owner. Otherwise a new empty summary is
     * appended to result and returned for absorb to fill.
     */
    private static MergedSummary findOrCreateForSummary(Workspace context, List<MergedSummary> result, MergedSummary source) {
        Messages[] guard = TextWriter.getGuard();
        MergedSummary summary = null;
        for (MergedSummary candidate : result) {
            if (guard == null) {
                summary = candidate;
                break;
            }
            if (candidate.sameKeyAs(source)) {
                return candidate;
            }
        }
        if (summary == null) {
            summary = new MergedSummary(context);
        }
        result.add(summary);
        return summary;
    }

    /**
     * Matches on the entry's kind and category against key and owner.
     */
    private static MergedSummary findOrCreateForItem(Workspace context, List<MergedSummary> result, Item entry) {
        Messages[] guard = TextWriter.getGuard();
        MergedSummary summary = null;
        for (MergedSummary candidate : result) {
            if (guard == null) {
                summary = candidate;
                break;
            }
            if (candidate.matchesEntry(entry)) {
                return candidate;
            }
        }
        if (summary == null) {
            summary = new MergedSummary(context);
        }
        result.add(summary);
        return summary;
    }

    private static MergedSummary findOrCreateForCell(Workspace context, List<MergedSummary> result, Cell3 cell) {
        Messages[] guard = TextWriter.getGuard();
        MergedSummary summary = null;
        for (MergedSummary candidate : result) {
            if (guard == null) {
                summary = candidate;
                break;
            }
            if (candidate.matchesCell(cell)) {
                return candidate;
            }
        }
        if (summary == null) {
            summary = new MergedSummary(context);
        }
        result.add(summary);
        return summary;
    }

    /**
     * Starts with a blank state, Grade.UNRATED and a blank range. Each loaded node gets a
     * StyleState seeded with those same starting values.
     */
    private MergedSummary(Workspace context) {
        Messages[] guard = TextWriter.getGuard();
        this.seenTypes = new HashSet();
        this.state = Measure.BLANK;
        this.value = Grade.UNRATED;
        this.range = Quantity.blank();
        this.statesByKey = new HashMap();
        this.context = context;
        this.keys = context.getModuleLoader().getNodes();
        for (TreeNode4 key : this.keys) {
            StyleState s = new StyleState(context, null, null);
            s.mode = this.state;
            s.style = this.value;
            s.clip = this.range;
            this.statesByKey.put(key, s);
            if (guard == null) {
                break;
            }
        }
    }

    /**
     * Calls equals on the other summary's values, so the other must already have a non-null key
     * and owner.
     */
    public boolean sameKeyAs(MergedSummary other) {
        return other.getKey().equals(this.key) && other.getOwner().equals(this.owner);
    }

    public boolean matchesEntry(Item entry) {
        return entry.getKind().equals(this.key) && entry.getCategory().equals(this.owner);
    }

    public boolean matchesCell(Cell3 cell) {
        return cell.getKey().equals(this.key) && cell.getState().equals(this.owner);
    }

    /**
     * Takes over the other summary's items, codes and identity. It then folds in the other's
     * overall values, read with a null key, and merges its per-node values into this summary's
     * StyleStates.
     */
    public void absorb(MergedSummary other) {
        Messages[] guard = TextWriter.getGuard();
        this.items.addAll(other.items);
        this.key = other.getKey();
        this.owner = other.getOwner();
        this.seenTypes.addAll(other.seenTypes);
        this.state = Measure.larger(this.state, other.getStateFor(null));
        this.value = Grade.max(this.value, other.getValueFor(null));
        this.range = Quantity.add(this.context, this.range, other.getRangeFor(null));
        for (TreeNode4 key : this.keys) {
            StyleState s = this.statesByKey.get(key);
            s.mergeMode(other.getStateFor(key));
            s.mergeStyle(other.getValueFor(key));
            s.mergeClip(other.getRangeFor(key));
            if (guard == null) {
                break;
            }
        }
    }

    /**
     * Records the entry and its code and replaces key and owner with the entry's kind and
     * category. Its renderer, weight and style merge into the overall fields, and its create
     * results for each node merge into the StyleStates.
     */
    public void addEntry(Item entry) {
        this.items.add(entry);
        this.key = entry.getKind();
        this.owner = entry.getCategory();
        this.seenTypes.add(entry.getCode());
        this.state = Measure.larger(this.state, entry.getRenderer());
        Messages[] guard = TextWriter.getGuard();
        this.value = Grade.max(this.value, entry.getWeight());
        this.range = Quantity.add(this.context, this.range, entry.getStyle());
        for (TreeNode4 key : this.keys) {
            StyleState s = this.statesByKey.get(key);
            s.mergeMode(entry.createFallbackRenderer(key));
            s.mergeStyle(entry.createWeight(key));
            s.mergeClip(entry.createStyle(key));
            if (guard == null) {
                break;
            }
        }
    }

    /**
     * Cell counterpart of addEntry: key and owner come from getKey and getOwner, and the overall
     * state from getStateFor with a null key. Per-node values come from the cell's per-key
     * getters.
     */
    public void addCell(Cell3 cell) {
        this.items.add(cell);
        this.key = cell.getKey();
        this.owner = cell.getOwner();
        Messages[] guard = TextWriter.getGuard();
        this.seenTypes.add(cell.getCode());
        this.state = Measure.larger(this.state, cell.getStateFor(null));
        this.value = Grade.max(this.value, cell.getWeight());
        this.range = Quantity.add(this.context, this.range, cell.getStyle());
        for (TreeNode4 key : this.keys) {
            StyleState s = this.statesByKey.get(key);
            s.mergeMode(cell.getStateFor(key));
            s.mergeStyle(cell.getValueFor(key));
            s.mergeClip(cell.getRangeFor(key));
            if (guard == null) {
                break;
            }
        }
    }

    public TreeNode6 getKey() {
        return this.key;
    }

    public AbstractItem getOwner() {
        return this.owner;
    }

    /**
     * Walks the registry in its own order and appends each entry present in seenTypes, with the
     * separator only between names. With a null guard it looks only at the first registry entry.
     */
    public String describeNames() {
        Messages[] guard = TextWriter.getGuard();
        String result = "";
        for (SymbolEntry entry : EntryRegistry2.getEntries()) {
            if (this.seenTypes.contains(entry)) {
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

    /**
     * When TreeNode4.isNone accepts the key, the overall state is returned. Any other key must be
     * one of the loaded nodes: an unknown key gets null from the map, and the field read throws
     * NullPointerException.
     */
    public Measure getStateFor(TreeNode4 key) {
        if (TreeNode4.isNone(key)) {
            return this.state;
        }
        return this.statesByKey.get(key).mode;
    }

    /**
     * Same lookup as getStateFor, but for the range, read from the StyleState clip.
     */
    public Quantity getRangeFor(TreeNode4 key) {
        if (TreeNode4.isNone(key)) {
            return this.range;
        }
        return this.statesByKey.get(key).clip;
    }

    /**
     * Same lookup for the rank, read from the StyleState style.
     */
    public Rank getValueFor(TreeNode4 key) {
        if (TreeNode4.isNone(key)) {
            return this.value;
        }
        return this.statesByKey.get(key).style;
    }

    static {
        // XORs each character with 0x3F and a position value that repeats every 7 characters, then
        // interns the result as separator.
        char[] _c = "".toCharArray();
        int _n = _c.length;
        for (int _i = 0; _i < _n; ++_i) {
            int _d = 0;
            switch (_i % 7) {
                case 0: {
                    _d = 31;
                    break;
                }
                case 1: {
                    _d = 81;
                    break;
                }
                case 2: {
                    _d = 37;
                    break;
                }
                case 3: {
                    _d = 46;
                    break;
                }
                case 4: {
                    _d = 73;
                    break;
                }
                case 5: {
                    _d = 124;
                    break;
                }
                default: {
                    _d = 42;
                }
            }
            _c[_i] = (char)(_c[_i] ^ 0x3F ^ _d);
        }
        separator = new String(_c).intern();
    }
}
