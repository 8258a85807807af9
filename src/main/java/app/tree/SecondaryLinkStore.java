package app.tree;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The link rules of an item by adjustment level, together with the values
 * the item receives from the items weighting it. The value at a level is the
 * larger of its own rule value and the values received; the rules keep the
 * state of the last commit (for revert) and of creation (for restore).
 */
public class SecondaryLinkStore {
    private final TreeNode6 owner;
    private Map<Adjustment, Tier> rules = new LinkedHashMap<>();
    private Map<Adjustment, Tier> committed = new LinkedHashMap<>();
    private final Map<Adjustment, Tier> original;
    private final Map<TreeNode6, Quantity[]> received = new HashMap<>();
    private Set<LinkFilter> filters = Collections.emptySet();
    private boolean linked;

    public SecondaryLinkStore(TreeNode6 owner) {
        this.owner = owner;
        this.original = new LinkedHashMap<>();
    }

    /** A store for {@code owner} holding the rules, filters and link state of {@code base}. */
    public SecondaryLinkStore(TreeNode6 owner, SecondaryLinkStore base) {
        this.owner = owner;
        this.rules.putAll(base.rules);
        this.committed.putAll(base.rules);
        this.original = new LinkedHashMap<>(base.rules);
        this.filters = new HashSet<>(base.filters);
        this.linked = base.linked;
    }

    public void setRule(Adjustment level, Tier rule) {
        if (rule == null) {
            rules.remove(level);
        } else {
            rules.put(level, rule);
        }
    }

    public void removeRule(Adjustment level) {
        rules.remove(level);
    }

    public Tier findRule(Adjustment level) {
        return rules.get(level);
    }

    public Tier getRuleAt(int index) {
        for (Map.Entry<Adjustment, Tier> e : rules.entrySet()) {
            if (e.getKey().getIndex() == index) {
                return e.getValue();
            }
        }
        return Tier.empty();
    }

    /** The value at the level nearest to {@code position}. */
    public Quantity getValueAt(double position) {
        int index = (int) Math.round(position);
        Tier rule = getRuleAt(index);
        Quantity value = rule == null ? Quantity.blank() : rule.effectiveValue();
        for (Quantity[] values : received.values()) {
            if (index >= 0 && index < values.length && values[index] != null) {
                value = Quantity.max(owner.project, value, values[index]);
            }
        }
        return value;
    }

    public Quantity getDefaultValue() {
        return getValueAt(0);
    }

    /**
     * Takes over the cumulative values of an item weighting this one; an
     * empty weight withdraws them.
     */
    public void applyScaled(TreeNode6 from, Quantity[] values, Percentage weight) {
        if (weight == null || weight.isEmpty()) {
            received.remove(from);
        } else {
            received.put(from, values.clone());
        }
    }

    public void setFilters(Set<LinkFilter> filters) {
        this.filters = filters == null ? Collections.emptySet() : filters;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    /** Indexes of the levels whose rule gives a positive value. */
    public BitSet getVisibilityMask() {
        BitSet mask = new BitSet();
        for (Map.Entry<Adjustment, Tier> e : rules.entrySet()) {
            if (Quantity.isPositive(e.getValue().effectiveValue())) {
                mask.set(e.getKey().getIndex());
            }
        }
        return mask;
    }

    /** True when a rule is set for some level. */
    public boolean isActive() {
        for (Tier rule : rules.values()) {
            if (!Tier.isNullOrUnset(rule)) {
                return true;
            }
        }
        return false;
    }

    public boolean isVisible() {
        return !getVisibilityMask().isEmpty();
    }

    public void commit() {
        committed = new LinkedHashMap<>(rules);
    }

    /** Drops the changes made since the last commit. */
    public void revert() {
        rules = new LinkedHashMap<>(committed);
    }

    /** Goes back to the rules the store was created with. */
    public void restore() {
        rules = new LinkedHashMap<>(original);
    }

    /** Removes every rule and every received value. */
    public void reset() {
        rules.clear();
        received.clear();
    }

    public void write(CompactMarkupWriter writer, boolean anonymous) {
        for (Map.Entry<Adjustment, Tier> e : rules.entrySet()) {
            e.getValue().writeWithLevel(writer, owner, e.getKey(), anonymous);
        }
    }
}
