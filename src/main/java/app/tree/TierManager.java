/*
 * Keeps, for one tree node, a Tier per Adjustment in a SnapshotStore and derives from them an
 * array of running-maximum quantities, one per registry position. setEntry and clearEntry change
 * the stored tiers, with validateRange requiring values not to fall as the index rises, and then
 * ask the owning Workspace to refresh. recompute rebuilds the array, and valueAt and maxValue read
 * it. applyToChildren pushes a prefix-maximum array into each weighted child's link store, which
 * blends it in scaled by that child's percentage. The store's modified flag, set by setEnabled,
 * makes lookup, valueAt and hasActive act as if nothing were stored.
 */
package app.tree;

import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TierManager {

    /**
     * Shared by every instance and returned by getBits for the no-value cases, so callers must not
     * modify it.
     */
    private static final BitSet   emptyBits;
    private final Workspace       owner;
    private final ProjectModel        tiers;
    private final TreeNode6   node;

    private final SnapshotStore cache;
    /**
     * Holds one slot per registry position, filled by recompute and raised by applyScaled; slots
     * stay null until recompute reaches them.
     */
    private Quantity[]          values;

    static {
        emptyBits = new BitSet();
    }

    TierManager(final TreeNode6 node) {
        this.owner = node.project;
        this.tiers = this.owner.getDocumentList();
        this.node = node;
        this.cache = new SnapshotStore(this.owner.getRegistry());
        this.values = new Quantity[this.owner.getRegistry().size()];
    }

    /**
     * Copies the stored Tier of every adjustment from the other manager; the values array is not
     * copied and stays all null until recompute runs.
     */
    TierManager(final TreeNode6 todo, final TierManager vector) {
        this(todo);
        for (final Adjustment ss : this.owner.getRegistry().getAdjustments()) {
            final Tier time = vector.cache.getEntry(ss);
            this.cache.setEntry(ss, time);
        }
    }

    void reset() {
        this.cache.commit();
    }

    /**
     * Rolls the store back first, so the workspace refresh sees the restored entries.
     */
    void refresh() {
        this.cache.rollback();
        this.owner.refreshAll();
    }

    /**
     * Unlike setEntry with a null tier, this also rebuilds the values array before refreshing.
     */
    void clearEntry(final Adjustment ss) {
        if (ss == null) {
            return;
        }
        this.cache.setEntry(ss, null);
        this.recompute();
        this.owner.refreshAll();
    }

    /**
     * Stored values must not fall as the adjustment index rises. Another stored tier at a lower
     * index with a larger value, or at a higher index with a smaller one, raises Conflict with the
     * lower-index value first: a new 5 at index 2 against a stored 7 at index 1 throws Conflict(7,
     * 5). Entries at the same index and empty slots are skipped, and a null adjustment or value
     * passes.
     */
    void validateRange(final Adjustment ss, final Quantity value) throws Conflict {
        if (ss == null) {
            return;
        }
        if (value == null) {
            return;
        }
        final int level = ss.getIndex();
        final double weight = value.getDoubleValue();
        for (final Adjustment ss2 : this.owner.getRegistry().getAdjustments()) {
            final int level2 = ss2.getIndex();
            if (level2 == level) {
                continue;
            }
            final Tier time = this.cache.getEntry(ss2);
            if (time == null) {
                continue;
            }
            final Quantity value2 = time.effectiveValue();
            if ((level2 < level) && (value2.getDoubleValue() > weight)) {
                throw new Conflict(value2, value);
            }
            if ((level2 > level) && (value2.getDoubleValue() < weight)) {
                throw new Conflict(value, value2);
            }
        }
    }

    /**
     * Yields the stored tier only for a valid node without primary links while the modified flag
     * is clear; the null it returns otherwise counts as blank in recompute and buildPrefixMax.
     */
    Tier lookup(final Adjustment ss) {
        if (!this.node.isValid()) {
            return null;
        } else if (ss == null) {
            return null;
        } else if (this.node.hasPrimaryLinks()) {
            return null;
        } else {
            final SnapshotStore tc = this.getCache();
            if (tc.isModified()) {
                return null;
            } else {
                return tc.getEntry(ss);
            }
        }
    }

    /**
     * Returns the last non-null entry among adjustments with index up to level, stopping at the
     * first one whose index reaches level. With adjustments 0 to 3, entries at 0 and 2 and level
     * 3, it returns the entry at 2.
     */
    Tier findAt(final int level) {
        Tier result = null;
        final SnapshotStore tc = this.getCache();
        for (final Adjustment ss : this.owner.getRegistry().getAdjustments()) {
            if (ss.getIndex() <= level) {
                final Tier t = tc.getEntry(ss);
                if (t != null) {
                    result = t;
                }
            }
            if (ss.getIndex() >= level) {
                break;
            }
        }
        return result;
    }

    /**
     * A non-positive level, an invalid node or a set modified flag gives the workspace's listener
     * hub quantity. Otherwise the document list is resolved and the slot of the last adjustment
     * with index up to level is taken, stopping early as in findAt. Unlike findAt, a null slot
     * replaces an earlier value, and a null result becomes blank.
     */
    Quantity valueAt(final double level) {
        if (level <= 0.0) {
            return this.owner.getListenerHub();
        } else if (!this.node.isValid()) {
            return this.owner.getListenerHub();
        } else if (this.isCacheEmpty()) {
            return this.owner.getListenerHub();
        } else {
            this.tiers.resolve();
            Quantity value = null;
            final List<Adjustment> items = this.owner.getRegistry().getAdjustments();
            for (int i = 0; i < items.size(); ++i) {
                final Adjustment ss = items.get(i);
                final int ssLevel = ss.getIndex();
                if (ssLevel <= level) {
                    value = this.values[i];
                }
                if (ssLevel >= level) {
                    break;
                }
            }
            if (value == null) {
                value = Quantity.blank();
            }
            return value;
        }
    }

    Quantity maxValue() {
        final Adjustment max = this.owner.getRegistry().top();
        return this.valueAt(max.getIndex());
    }

    /**
     * Each stored tier is written with this node as its path source and its own adjustment's
     * index.
     */
    void writeAll(final CompactMarkupWriter writer, final boolean hasGraphic) {
        for (final Adjustment ss : this.owner.getRegistry().getAdjustments()) {
            final Tier time = this.cache.getEntry(ss);
            if (time != null) {
                time.writeWithLevel(writer, this.node, ss, hasGraphic);
            }
        }
    }

    /**
     * Each slot gets Quantity.max of the previous slot and this adjustment's effective value, and
     * a missing tier counts as blank. With primary links the loop stops at once and every slot
     * stays null.
     */
    void recompute() {
        this.values = new Quantity[this.owner.getRegistry().size()];
        final List<Adjustment> items = this.owner.getRegistry().getAdjustments();
        Quantity lastValue = Quantity.blank();
        for (int i = 0; i < items.size(); ++i) {
            final Adjustment entry = items.get(i);
            if (this.node.hasPrimaryLinks()) {
                break;
            }
            Quantity value = null;
            final Tier slot = this.lookup(entry);
            value = ((slot == null) ? Quantity.blank() : slot.effectiveValue());
            lastValue = Quantity.max(this.owner, lastValue, value);
            this.values[i] = lastValue;
        }
    }

    /**
     * Runs only for a valid node with at least one positive stored weight and no primary links.
     * Every child in the weight map gets the same prefix-maximum array and its own percentage.
     */
    void applyToChildren() {
        if (this.node.isValid() && this.hasActive()) {
            if (this.node.hasPrimaryLinks()) {
                return;
            }
            final Quantity[] cumulative = this.buildPrefixMax();
            final Map<TreeNode6, Percentage> subTodos = this.node.getWeights();
            for (final TreeNode6 leaf : subTodos.keySet()) {
                final Percentage direction = subTodos.get(leaf);
                leaf.getSecondaryLinkStore().applyScaled(this.node, cumulative, direction);
            }
        }
    }

    /**
     * Like recompute, but it compares plain doubles and keeps the earlier quantity on ties, so
     * stored 2, 5, 3 give 2, 5, 5. It returns a fresh array and leaves this.values untouched.
     */
    private Quantity[] buildPrefixMax() {
        final Quantity[] cumulative = new Quantity[this.owner.getRegistry().size()];
        Quantity last = Quantity.blank();
        for (int i = 0; i < this.owner.getRegistry().size(); ++i) {
            final Adjustment entry = this.owner.getRegistry().get(i);
            Quantity value = null;
            final Tier slot = this.lookup(entry);
            value = ((slot == null) ? Quantity.blank() : slot.effectiveValue());
            if ((value != null) && (value.getDoubleValue() > last.getDoubleValue())) {
                last = value;
            }
            cumulative[i] = last;
        }
        return cumulative;
    }

    /**
     * Runs on a child's store with the parent's prefix-maximum array. A combined percentage of 0
     * leaves the values alone, and 50 becomes a weight of 0.5. Only positions whose incoming
     * quantity is non-blank are blended.
     */
    private void applyScaled(final TreeNode6 source, final Quantity[] levels, final Percentage tuning) {
        if (!this.node.isValid()) {
            return;
        } else if (source.hasPrimaryLinks()) {
            return;
        } else {
            float weight = 0.0f;
            final SymbolEntry s1 = EntryRegistry2.getNullEntry();
            final int rawPct = tuning.combine(s1, s1);
            if (rawPct == 0) {
                return;
            }
            weight = rawPct / 100.0f;
            final List<Adjustment> entries = this.owner.getRegistry().getAdjustments();
            for (int i = 0; i < entries.size(); ++i) {
                if (!Quantity.isNullOrBlank(levels[i])) {
                    final Quantity current = this.values[i];
                    final Quantity incoming = levels[i];
                    this.values[i] = this.blend(current, incoming, weight);
                }
            }
        }
    }

    /**
     * A zero scale or zero incoming value keeps current, a scale of exactly 1 adds incoming
     * unchanged, and any other scale adds incoming times scale, so 4 at 0.5 adds 2.0.
     */
    private Quantity blend(final Quantity current, final Quantity incoming, final float scale) {
        if (!this.node.isValid()) {
            return Quantity.blank();
        } else if ((scale == 0.0f) || (incoming.getDoubleValue() == 0.0)) {
            return current;
        } else if (scale == 1.0f) {
            return Quantity.add(this.owner, current, incoming);
        } else {
            final double scaledValue = incoming.getDoubleValue() * scale;
            final Quantity scaled = Quantity.fromDouble(this.owner, scaledValue);
            return Quantity.add(this.owner, current, scaled);
        }
    }

    /**
     * Reads the cache directly, so a set modified flag does not hide entries here.
     */
    public void collectItems(final Set<TypeNode> result) {
        if (!this.node.isValid()) {
            return;
        }
        for (final Adjustment ss : this.owner.getRegistry().getAdjustments()) {
            final Tier time = this.cache.getEntry(ss);
            if (time != null) {
                result.addAll(time.getItems());
            }
        }
    }

    /**
     * Reads the cache directly, but a set modified flag makes it return false before looking.
     */
    boolean hasActive() {
        if (!this.node.isValid()) {
            return false;
        } else if (this.isCacheEmpty()) {
            return false;
        } else {
            for (final Adjustment ss : this.owner.getRegistry().getAdjustments()) {
                final Tier time = this.cache.getEntry(ss);
                if (time != null && Tier.hasPositiveWeight(time)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns Quantity.isPositive of the value at the top adjustment index, and false for an
     * invalid node or a set modified flag.
     */
    public boolean hasZeroValue() {
        if (!this.node.isValid()) {
            return false;
        } else if (this.isCacheEmpty()) {
            return false;
        } else {
            return Quantity.isPositive(this.valueAt(this.owner.getRegistry().top().getIndex()));
        }
    }

    /**
     * A non-blank maximum gives the null entry's flag set, and any other case gives the shared
     * empty set.
     */
    BitSet getBits() {
        if (!this.node.isValid()) {
            return TierManager.emptyBits;
        } else if (!Quantity.isNullOrBlank(this.maxValue())) {
            return EntryRegistry2.getNullEntry().getFlags();
        } else {
            return TierManager.emptyBits;
        }
    }

    /**
     * A null tier removes the entry and refreshes without recomputing. An all-off tier is not
     * stored; it only sets the modified flag, which hides every entry from lookup. Any other tier
     * clears that flag first, so it stays cleared even if validateRange throws. On Conflict the
     * error is reported and the old entry is kept; otherwise the tier is stored, and the workspace
     * is refreshed only when differs sees a change.
     */
    public void setEntry(final Adjustment ss, final Tier time) {
        if (time == null) {
            this.cache.setEntry(ss, null);
            this.owner.refreshAll();
        } else if (time.isAllOff()) {
            this.cache.setModified(true);
        } else {
            boolean valueChanged;
            try {
                this.cache.setModified(false);
                this.validateRange(ss, time.effectiveValue());
                final Tier oldTime = this.cache.getEntry(ss);
                valueChanged = this.differs(oldTime, time);
                this.cache.setEntry(ss, time);
                if (valueChanged) {
                    this.owner.refreshAll();
                }
            } catch (Conflict e) {
                ErrorDialogs.reportExceptionFor(this.owner, this.node.toString(), e);
            }
        }
    }

    /**
     * The same object, or effective values that are one object, count as unchanged. A null on one
     * side or differing integer parts count as changed, and so does any exception.
     */
    private boolean differs(final Tier oldTime, final Tier newTime) {
        try {
            if (oldTime == newTime) {
                return false;
            }
            if ((oldTime == null) || (newTime == null)) {
                return true;
            }
            final Quantity oldVal = oldTime.effectiveValue();
            final Quantity newVal = newTime.effectiveValue();
            if (oldVal == newVal) {
                return false;
            }
            if (oldVal.getIntPart() != newVal.getIntPart()) {
                return true;
            }
            final double oldWeight = oldVal.getDoubleValue();
            final double newWeight = newVal.getDoubleValue();
            // A relative change above 0.1% counts as a change.
            final double diff = Math.abs(oldWeight - newWeight);
            // An old weight of 0 gives infinity when the new weight differs, which counts as
            // changed, and NaN when both are 0, which does not.
            final double ratio = diff / oldWeight;
            return ratio > 0.001;
        } catch (Exception e) {
            return true;
        }
    }

    private SnapshotStore getCache() {
        return this.cache;
    }

    /**
     * Reports the store's modified flag, the same flag that setEnabled and an all-off setEntry
     * set.
     */
    public boolean isCacheEmpty() {
        return this.cache.isModified();
    }

    /**
     * Passing true makes lookup return null and makes valueAt, hasActive and hasZeroValue fall
     * back to their empty results.
     */
    public void setEnabled(final boolean enabled) {
        this.cache.setModified(enabled);
    }
}
