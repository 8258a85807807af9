/*
 * Builds an index of scored Item results keyed by a cell, link or path plus a SymbolEntry, then
 * answers score, rank, field and vote queries over it. The constructor gathers valid childless
 * root items, adds vote results from the risk cache, optionally adds link results, fills
 * per-category Buckets for visible categories and merges session-log items. Each query first calls
 * resetFilters to rewrite the shared item set and bit filters, then scans the array cached by
 * getResults. Building and the synchronized queries all lock the entries map. A non-null pending
 * tag, held in a static field shared by every instance, cuts loops short and relaxes several
 * filters.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RankedIndex
{
	private static final String decodedText;
	/**
	 * Any non-null value, even an empty string, switches on the early-exit and relaxed-filter
	 * paths in every instance at once.
	 */
	public static void setPendingTag(String tag) {
		pendingTag = tag;
	}
	public static String getPendingTag() {
		return pendingTag;
	}
	private static String pendingTag;
    /**
     * Also serves as the lock for every synchronized block here, so the build and the locked
     * queries never interleave.
     */
    private final DualKeyMap<Object, SymbolEntry, Item> entries;
    private final List<TreeNode4> sources;
    /**
     * Filled on the first getResults call and then reused as is.
     */
    private Item[] cachedResults;
    private long lastUpdated;
    /**
     * Indexed by Category2 ordinal. A slot stays null when its category is hidden or its view is
     * too small, and the bucket getters turn that null into an empty list through the caught
     * exception.
     */
    private final Buckets[] buckets;
    private final Workspace context;
    private final LinkSource links;
    /**
     * Holds only valid, non-included, childless nodes from the document list, and serves as the
     * item set when a query passes a null item.
     */
    private final List<TreeNode6> rootItems;
    private List<Asset> cachedFields;
    /**
     * This set and the two bit sets below are rewritten by resetFilters before each query, so they
     * are valid only for the query that set them.
     */
    private final Set<TreeNode6> includedItems;
    private final BitSet includedFields;
    private final BitSet includedTypes;
    /**
     * One ConfigScope per pair of user data and topic name, filled by getOrCreate.
     */
    private final DualKeyMap<TreeNode5, String, ConfigScope> namedCache;
    
    public RankedIndex(final Workspace context) {
        this.entries = new DualKeyMap<Object, SymbolEntry, Item>();
        this.buckets = new Buckets[Category2.values().length];
        this.includedItems = new HashSet<TreeNode6>();
        this.includedFields = new BitSet();
        this.includedTypes = new BitSet();
        this.namedCache = new DualKeyMap<TreeNode5, String, ConfigScope>();
        synchronized (this.entries) {
            this.context = context;
            this.sources = context.getModuleLoader().getAttributes();
            this.links = context.getDataLoader();
            context.getStatusBar().refresh();
            this.entries.clear();
            this.rootItems = new ArrayList<TreeNode6>();
            // A node becomes a root item only when it is valid, not included and has no children.
            final Iterator<?> nodes = context.getDocumentList().getNodes().iterator();
            boolean human;
            while (true) {
                if (nodes.hasNext()) {
                    final TreeNode6 predicate = (TreeNode6) nodes.next();
                    human = predicate.isValid();
                    // Breaking here leaves human holding the last node's validity instead of the
                    // edition check below.
                    if (RankedIndex.getPendingTag() != null) {
                        break;
                    }
                    if (human && !predicate.isIncluded() && !predicate.hasChildren()) {
                        this.rootItems.add(predicate);
                    }
                    continue;
                }
                // After a full pass, human reflects only the standard-edition setting. It decides
                // whether link results are added and whether session-log items are merged.
                human = EditionConfig.isStandard();
                break;
            }
            for (final TreeNode6 item4: this.rootItems) {
                // Every root item gets vote results, while link results from addAllMatches are
                // added only when human is true.
                this.addMatches(item4, context.getRenderer());
                if (human) {
                    this.addAllMatches(item4);
                }
                if (RankedIndex.getPendingTag() != null) {
                    break;
                }
            }
            final Category2[] values;
            final int length = (values = Category2.values()).length;
            int i = 0;
            // display starts from human and gates buildFromPrecomputed. A pending tag replaces it
            // with the current category's visibility.
            boolean display = human;
            while (i < length) {
                final Category2 category = values[i];
                final boolean visible = context.isVisibleFor(category);
                if (RankedIndex.getPendingTag() != null) {
                    display = visible;
                    break;
                }
                // Hidden categories leave their bucket slot null.
                if (visible) {
                    this.buildBucket(category);
                }
                ++i;
            }
            if (display) {
                this.buildFromPrecomputed();
            }
            this.lastUpdated = System.currentTimeMillis();
        }
    }
    
    /**
     * For each V9 item, asks the risk cache for the cell linking item to it, then tries each
     * flagged symbol and stores the resulting vote under (cell, symbol) when it passes the
     * filters.
     */
    private void addMatches(final TreeNode6 item, final RiskCache r) {
        for (final Object entry: this.context.getV9Items()) {
            Object a = entry;
            retry:
            while (true) {
                final Cell4 c = r.find(item, (Asset) a);
                // A missing cell, or a threshold of zero or below, ends work for this V9 item.
                if (c == null || (c.getThreshold().getValue() <= 0.0 && RankedIndex.getPendingTag() == null)) {
                    break;
                }
                for (final SymbolEntry s: this.context.getFlaggedItems()) {
                    final Item a2 = BaseResult.ofVote(c, s);
                    a = a2;
                    if (RankedIndex.getPendingTag() != null) {
                        continue retry;
                    }
                    if (a2 == null && RankedIndex.getPendingTag() == null) {
                        continue;
                    }
                    final Quantity score = a2.getStyle();
                    // A result is kept only with a non-null, non-zero style whose int part reaches
                    // Messages.minimumIntPart() and whose weight reaches Messages.minimumWeight().
                    // For example, an int part of 2 against a minimum of 3 drops the result.
                    if (score == null || (score.getDoubleValue() == 0.0 && RankedIndex.getPendingTag() == null) || score.getIntPart() < Messages.minimumIntPart() || a2.getWeight().getValue() < Messages.minimumWeight()) {
                        continue;
                    }
                    this.entries.put(c, s, a2);
                    if (RankedIndex.getPendingTag() != null) {
                        break;
                    }
                }
                if (RankedIndex.getPendingTag() != null) {
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * Builds no bucket when the category's view has no entries, or has fewer than two in
     * getEntriesOrDefault. Otherwise it keeps each link deeper than one level, then for each kept
     * path records a root/path pair, a computed vote cell and filtered value results per registry
     * symbol.
     */
    private void buildBucket(final Category2 display) {
        final GroupItem field = this.context.getViewFor(display);
        if (field.getEntries().isEmpty()) {
            return;
        }
        if (field.getEntriesOrDefault().size() < 2) {
            return;
        }
        final Buckets entry = new Buckets(null);
        // The bucket is stored before it is filled, so an early break still leaves a partly filled
        // bucket reachable.
        this.buckets[display.ordinal()] = entry;
        Iterable<?> candidates = Buckets.getItems(entry);
        for (final Node2 node: field.getEntries()) {
            if (RankedIndex.getPendingTag() != null) {
                candidates = node.getLinks();
                break;
            }
            for (final RoutePath optimized: node.getLinks()) {
                // Paths of depth 0 or 1 are skipped, while depth 2 or more is kept.
                if (optimized.depth() <= 1) {
                    continue;
                }
                Buckets.getItems(entry).add(optimized);
            }
        }
        for (final Object candidate: candidates) {
            final RoutePath p = (RoutePath) candidate;
            Buckets.getLinks(entry).add(new ItemPair(p.getRoot(), p));
            final ComputedCell c = ComputedCell.create(p);
            Buckets.getVotes(entry).add(c);
            final List<ValueCell> listeners = new ArrayList<ValueCell>();
            for (final SymbolEntry q: EntryRegistry2.getEntries()) {
                final ValueCell b = ValueCell.create(p, q);
                if (RankedIndex.getPendingTag() != null) {
                    break;
                }
                if (b == null && RankedIndex.getPendingTag() == null) {
                    continue;
                }
                // Binding happens before the style check, so even results dropped by the filter
                // below end up bound to the computed cell.
                b.bind(c);
                if ((!Quantity.isPositive(b.getStyle()) && RankedIndex.getPendingTag() == null) || b.getStyle().getIntPart() < Messages.minimumIntPart() || b.getWeight().getValue() < Messages.minimumWeight()) {
                    continue;
                }
                listeners.add(b);
                // Kept results are stored under the path itself and the symbol, not under the
                // computed cell.
                this.entries.put(p, q, b);
            }
            // Only results that passed the filter are registered on the path, in registry order,
            // possibly as an empty list.
            p.addListeners(listeners);
            if (RankedIndex.getPendingTag() != null) {
                break;
            }
        }
    }
    
    /**
     * For each attribute link of the item, stores a result for each flagged symbol with a positive
     * level. A dated link type goes through BaseResult.ofLink, any other link uses its own
     * AttributeEntry, and null results are not stored.
     */
    private void addAllMatches(final TreeNode6 item4) {
        for (final Attributes link: this.links.findAttributes(item4)) {
            for (final SymbolEntry group: this.context.getFlaggedItems()) {
                final int level = link.levelOf(group);
                if (RankedIndex.getPendingTag() != null) {
                    return;
                }
                if (level <= 0 && RankedIndex.getPendingTag() == null) {
                    continue;
                }
                Item field;
                if (link.getType().getDate() != null) {
                    field = BaseResult.ofLink(link, group, this.sources);
                    if (field != null) {
                        this.entries.put(link, group, field);
                    }
                }
                else {
                    final AttributeEntry c = link.getEntry(group);
                    if (c != null) {
                        this.entries.put(link, group, c);
                    }
                }
            }
            if (RankedIndex.getPendingTag() != null) {
                break;
            }
        }
    }
    
    /**
     * Merges session-log items under a new cell made from each item's kind and state. Items
     * lacking kind, state or code are skipped, and nothing happens when there is no log or it
     * reports zero groups.
     */
    private void buildFromPrecomputed() {
        final ItemIndex collection = this.context.getSessionLog();
        if (collection == null || collection.groupCount() == 0) {
            return;
        }
        for (final Item z: collection.getAllItems()) {
            if (z.getKind() == null || z.getState() == null || (z.getCode() == null && RankedIndex.getPendingTag() == null)) {
                continue;
            }
            final Cell4 group = new Cell4(z.getKind(), z.getState());
            this.entries.put(group, z.getCode(), z);
            if (RankedIndex.getPendingTag() != null) {
                break;
            }
        }
    }
    
    public Workspace getContext() {
        return this.context;
    }
    
    /**
     * A ComputedCell is looked up by its expression, while any other cell is used as the key
     * directly. The result may be null.
     */
    public Item lookupResult(final Cell4 v9Cell, final SymbolEntry group) {
        synchronized (this.entries) {
            return (v9Cell instanceof ComputedCell) ? this.entries.get(v9Cell.getExpression(), group) : this.entries.get(v9Cell, group);
        }
    }
    
    /**
     * Callers receive the same shared array on every call, so writing into it changes what later
     * queries see.
     */
    public Item[] getResults() {
        synchronized (this.entries) {
            if (this.cachedResults == null) {
                final Collection<Item> values = this.entries.values();
                this.cachedResults = new Item[values.size()];
                this.cachedResults = values.toArray(this.cachedResults);
            }
            return this.cachedResults;
        }
    }
    
    /**
     * Returns a blank quantity when the item is invalid or included, the field is unreachable, or
     * isExcluded(group) is false. Otherwise it resets the filters and takes the best style,
     * through sumScores in fast mode and maxScore otherwise.
     */
    public Quantity scoreOf(final TreeNode4 attribute, final TreeNode6 item, final Asset v9Field, final SymbolEntry group) {
        synchronized (this.entries) {
            if (item != null && (!item.isValid() || item.isIncluded())) {
                return Quantity.blank();
            }
            if (v9Field != null && !this.context.isV9Reachable(v9Field)) {
                return Quantity.blank();
            }
            if (!this.context.isExcluded(group)) {
                return Quantity.blank();
            }
            this.resetFilters(item, v9Field, group);
            Quantity maxScore;
            if (this.context.isFastMode()) {
                maxScore = this.sumScores(attribute);
            }
            else {
                maxScore = this.maxScore(attribute);
            }
            return maxScore;
        }
    }
    
    /**
     * Uses the same guards as scoreOf but returns Grade.UNRATED, then keeps the highest weight
     * among matching results. Since hit starts as null, a query that matches nothing returns null.
     */
    public Rank hitOf(final TreeNode4 attribute, final TreeNode6 item, final Asset v9Field, final SymbolEntry group) {
        synchronized (this.entries) {
            if (item != null && (!item.isValid() || item.isIncluded())) {
                return Grade.UNRATED;
            }
            if (v9Field != null && !this.context.isV9Reachable(v9Field)) {
                return Grade.UNRATED;
            }
            if (!this.context.isExcluded(group)) {
                return Grade.UNRATED;
            }
            this.resetFilters(item, v9Field, group);
            Rank hit = null;
            final Item[] results;
            final int length = (results = this.getResults()).length;
            for (int i = 0; i < length; ++i) {
                final Item result = results[i];
                if ((this.includedItems.contains(result.getKind()) || RankedIndex.getPendingTag() != null) && (this.includedTypes.get(result.getCode().getIndex()) || RankedIndex.getPendingTag() != null)) {
                    final Rank weight = result.createWeight(attribute);
                    final Asset state = result.getState();
                    // A result without a state is tied to no field, so it counts whatever the
                    // field bits say.
                    if (state == null) {
                        hit = Rank.max(hit, weight);
                        if (RankedIndex.getPendingTag() == null) {
                            continue;
                        }
                    }
                    if (this.includedFields.get(state.getIndex())) {
                        hit = Rank.max(hit, weight);
                    }
                }
                if (RankedIndex.getPendingTag() != null) {
                    break;
                }
            }
            return hit;
        }
    }
    
    /**
     * Uses the same guards and filters as hitOf but adds up text-style values. For example,
     * matching values of 1.5 and 2.0 give 3.5.
     */
    public Quantity sumScore(final TreeNode4 attribute, final TreeNode6 item, final Asset v9Field, final SymbolEntry group) {
        synchronized (this.entries) {
            if (item != null && (!item.isValid() || item.isIncluded())) {
                return Quantity.blank();
            }
            if (v9Field != null && !this.context.isV9Reachable(v9Field)) {
                return Quantity.blank();
            }
            if (!this.context.isExcluded(group)) {
                return Quantity.blank();
            }
            this.resetFilters(item, v9Field, group);
            double total = 0.0;
            final Item[] results;
            final int length = (results = this.getResults()).length;
            for (int i = 0; i < length; ++i) {
                final Item result = results[i];
                if (RankedIndex.getPendingTag() != null) {
                    break;
                }
                if ((this.includedItems.contains(result.getKind()) || RankedIndex.getPendingTag() != null) && (this.includedTypes.get(result.getCode().getIndex()) || RankedIndex.getPendingTag() != null)) {
                    final double score = result.createTextStyle(attribute).getDoubleValue();
                    final Asset state = result.getState();
                    if (state == null) {
                        total += score;
                        if (RankedIndex.getPendingTag() == null) {
                            continue;
                        }
                    }
                    if (this.includedFields.get(state.getIndex())) {
                        total += score;
                    }
                }
            }
            return Quantity.fromDouble(this.context, total);
        }
    }
    
    /**
     * A null item selects all root items, and otherwise the item's valid leaves. A null field
     * selects every V9 bit from the context, and otherwise only that field if reachable. A null
     * group selects every flag bit, and otherwise only that group if the context excludes it.
     */
    private void resetFilters(final TreeNode6 item, final Asset v9Field, final SymbolEntry g) {
        this.includedItems.clear();
        if (item == null) {
            this.includedItems.addAll(this.rootItems);
            if (RankedIndex.getPendingTag() != null) {
                this.includeItem(item);
            }
        }
        else {
            this.includeItem(item);
        }
        this.includedFields.clear();
        if (v9Field == null) {
            this.includedFields.or(this.context.getV9Bits());
        }
        if ((v9Field != null || RankedIndex.getPendingTag() != null) && this.context.isV9Reachable(v9Field)) {
            this.includedFields.set(v9Field.getIndex());
        }
        this.includedTypes.clear();
        if (g == null) {
            this.includedTypes.or(this.context.getFlagBits());
        }
        if ((g != null || RankedIndex.getPendingTag() != null) && this.context.isExcluded(g)) {
            this.includedTypes.set(g.getIndex());
        }
    }
    
    /**
     * Without a pending tag, a parent is never added itself and is only recursed into, so only
     * valid, non-included leaves reach the set.
     */
    private void includeItem(final TreeNode6 item) {
        if (!item.isValid() || item.isIncluded()) {
            return;
        }
        if (item.hasChildren()) {
            for (final TreeNode6 child: item.getChildren()) {
                this.includeItem(child);
                if (RankedIndex.getPendingTag() != null) {
                    return;
                }
            }
            if (RankedIndex.getPendingTag() == null) {
                return;
            }
        }
        this.includedItems.add(item);
    }
    
    /**
     * Takes the largest style among matching results through Quantity.max, starting from a blank
     * quantity. scoreOf uses it in fast mode.
     */
    private Quantity sumScores(final TreeNode4 attribute) {
        Quantity maxScore = Quantity.blank();
        final Item[] results;
        final int length = (results = this.getResults()).length;
        for (int i = 0; i < length; ++i) {
            final Item result = results[i];
            if ((this.includedItems.contains(result.getKind()) || RankedIndex.getPendingTag() != null) && (this.includedTypes.get(result.getCode().getIndex()) || RankedIndex.getPendingTag() != null)) {
                final Quantity textStyle = result.createStyle(attribute);
                final Asset field = result.getState();
                if (field == null) {
                    maxScore = Quantity.max(this.context, maxScore, textStyle);
                    if (RankedIndex.getPendingTag() == null) {
                        continue;
                    }
                }
                if (this.includedFields.get(field.getIndex())) {
                    maxScore = Quantity.max(this.context, maxScore, textStyle);
                }
            }
            if (RankedIndex.getPendingTag() != null) {
                break;
            }
        }
        return maxScore;
    }
    
    /**
     * Uses the same selection as sumScores but compares plain doubles starting at 0.0, so the
     * result never drops below zero. For example, styles of -1.0 and -2.0 give 0.0.
     */
    private Quantity maxScore(final TreeNode4 attribute) {
        double maxScore = 0.0;
        final Item[] results;
        final int length = (results = this.getResults()).length;
        for (int i = 0; i < length; ++i) {
            final Item result = results[i];
            if (RankedIndex.getPendingTag() != null) {
                break;
            }
            if ((this.includedItems.contains(result.getKind()) || RankedIndex.getPendingTag() != null) && (this.includedTypes.get(result.getCode().getIndex()) || RankedIndex.getPendingTag() != null)) {
                final double doubleValue = result.createStyle(attribute).getDoubleValue();
                final Asset field = result.getState();
                if (field == null) {
                    maxScore = Math.max(maxScore, doubleValue);
                    if (RankedIndex.getPendingTag() == null) {
                        continue;
                    }
                }
                if (this.includedFields.get(field.getIndex())) {
                    maxScore = Math.max(maxScore, doubleValue);
                }
            }
        }
        return Quantity.fromDouble(this.context, maxScore);
    }
    
    /**
     * Lists the V9 items that appear as some result's state, in the context's V9 order. The list
     * is built once and returned as is on later calls.
     */
    public List<Asset> getCachedFields() {
        synchronized (this.entries) {
            if (this.cachedFields == null) {
                final ItemSelection2 set = new ItemSelection2();
                final Item[] results;
                final int length = (results = this.getResults()).length;
                boolean interrupted = false;
                for (int j = 0; j < length; ++j) {
                    final Item result = results[j];
                    set.add(result.getState());
                    if (RankedIndex.getPendingTag() != null) {
                        interrupted = true;
                        break;
                    }
                }
                if (!interrupted) {
                    this.cachedFields = new ArrayList<Asset>();
                }
                for (final Asset field : this.context.getV9Items()) {
                    if (set.contains(field)) {
                        this.cachedFields.add(field);
                        if (RankedIndex.getPendingTag() == null) {
                            continue;
                        }
                        break;
                    }
                    if (RankedIndex.getPendingTag() != null) {
                        break;
                    }
                }
            }
            return this.cachedFields;
        }
    }
    
    /**
     * Returns the bucket's live list, or an empty list when the slot is null.
     */
    public List<RoutePath> getBucketItems(final Category2 bucketId) {
        synchronized (this.entries) {
            try {
                return Buckets.getItems(this.buckets[bucketId.ordinal()]);
            }
            catch (Exception e) {
                return Collections.emptyList();
            }
        }
    }
    
    private List<Cell4> getBucketVotes(final Category2 bucketId) {
        try {
            return Buckets.getVotes(this.buckets[bucketId.ordinal()]);
        }
        catch (Exception e) {
            return Collections.emptyList();
        }
    }
    
    /**
     * Matches address and column by identity, not equals, and a missing bucket yields an empty
     * list.
     */
    public Collection<Cell4> findVotes(final Category2 bucketId, final TreeNode6 v8Item, final Asset v9Field) {
        synchronized (this.entries) {
            final List<Cell4> result = new ArrayList<Cell4>();
            for (final Cell4 vote: this.getBucketVotes(bucketId)) {
                if (vote.getAddress() == v8Item && vote.getColumn() == v9Field) {
                    result.add(vote);
                }
                if (RankedIndex.getPendingTag() != null) {
                    break;
                }
            }
            return result;
        }
    }
    
    /**
     * Calls reset on every cached result but leaves the map and the cached arrays untouched.
     */
    public void release() {
        synchronized (this.entries) {
            AppLog.printLine(RankedIndex.decodedText);
            final Item[] results;
            final int length = (results = this.getResults()).length;
            int i = 0;
            while (i < length) {
                final Item result = results[i];
                result.reset();
                ++i;
            }
        }
    }
    
    public boolean isCacheEmpty() {
        synchronized (this.entries) {
            return this.entries.isEmpty();
        }
    }
    
    
    /**
     * Creates a scope on the first request for this user data and topic name and attaches it to
     * the topic's TOC entry if one exists. Topics sharing a name share the scope, and unlike the
     * queries above this method does not lock entries.
     */
    public ConfigScope getOrCreate(final TreeNode5 userData, final Topic topic) {
        final String name = topic.getName();
        ConfigScope accessor = this.namedCache.get(userData, name);
        if (accessor == null) {
            accessor = new ConfigScope(userData);
            final Info desc = topic.getTocEntry();
            if (desc != null) {
                desc.attach(accessor);
            }
            this.namedCache.put(userData, name, accessor);
        }
        return accessor;
    }
    
    /**
     * Uses the same in-place scheme as BaseResult.decode, with a different seven-key cycle and the
     * constant 61.
     */
    private static String decode(final char[] chars) {
        // XOR each character with a position-dependent key
        int i = 0;
        do {
            if (chars.length == 0) break;
            int key;
            switch (i % 7) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 94;
                    break;
                case 4:
                    key = 70;
                    break;
                case 5:
                    key = 70;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (61 ^ key));
            ++i;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    
    static {
    		if (RankedIndex.getPendingTag() != null) {
    			RankedIndex.setPendingTag("");
    		}
    		decodedText = decode("".toCharArray());
    }
}
