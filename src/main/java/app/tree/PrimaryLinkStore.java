package app.tree;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The link rules of an item by entry symbol, with the state of the last
 * commit (for revert) and the state the store was created with (for restore).
 */
public class PrimaryLinkStore {
    private final TreeNode6 owner;
    private Map<SymbolEntry, Tier> rules = new LinkedHashMap<>();
    private Map<SymbolEntry, Tier> committed = new LinkedHashMap<>();
    private final Map<SymbolEntry, Tier> original;
    private Set<LinkFilter> filters = Collections.emptySet();

    public PrimaryLinkStore(TreeNode6 owner) {
        this.owner = owner;
        this.original = new LinkedHashMap<>();
    }

    /** A store for {@code owner} holding the rules and filters of {@code base}. */
    public PrimaryLinkStore(TreeNode6 owner, PrimaryLinkStore base) {
        this.owner = owner;
        this.rules.putAll(base.rules);
        this.committed.putAll(base.rules);
        this.original = new LinkedHashMap<>(base.rules);
        this.filters = new HashSet<>(base.filters);
    }

    public Tier getRule(SymbolEntry symbol) {
        Tier rule = rules.get(symbol);
        return rule == null ? Tier.empty() : rule;
    }

    public void setRule(SymbolEntry symbol, Tier rule) {
        if (rule == null) {
            rules.remove(symbol);
        } else {
            rules.put(symbol, rule);
        }
    }

    public Quantity getValue(SymbolEntry symbol) {
        Tier rule = rules.get(symbol);
        return rule == null ? Quantity.blank() : rule.effectiveValue();
    }

    public void setFilters(Set<LinkFilter> filters) {
        this.filters = filters == null ? Collections.emptySet() : filters;
    }

    /** Indexes of the symbols whose rule gives a positive value. */
    public BitSet getVisibilityMask() {
        BitSet mask = new BitSet();
        for (Map.Entry<SymbolEntry, Tier> e : rules.entrySet()) {
            if (Quantity.isPositive(e.getValue().effectiveValue())) {
                mask.set(e.getKey().getIndex());
            }
        }
        return mask;
    }

    /** True when a rule is set for some symbol. */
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

    /** The names of the symbols that have a positive rule, separated by commas. */
    public String getTypeName() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<SymbolEntry, Tier> e : rules.entrySet()) {
            if (Quantity.isPositive(e.getValue().effectiveValue())) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(e.getKey().getName());
            }
        }
        return sb.toString();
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

    /** Removes every rule. */
    public void reset() {
        rules.clear();
    }

    public void write(CompactMarkupWriter writer, boolean anonymous) {
        for (Map.Entry<SymbolEntry, Tier> e : rules.entrySet()) {
            e.getValue().writeWithTarget(writer, owner, e.getKey(), anonymous);
        }
    }
}
