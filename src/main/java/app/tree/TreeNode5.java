/*
 * Models one container node in a tree held by a Workspace, with a name, title, description,
 * priority, property set and name tree, plus state derived from the workspace's document list.
 * Parent and children links form the tree. snapshotChildren saves each child list and scope down
 * the tree, and restoreChildren puts them back, so a snapshot must come first. Links, own and
 * inherited keys, per-entry values, level, resolver and evaluators are built on first request and
 * kept until reset clears them. Every setter checks isEditable and does nothing while the
 * workspace is not loaded. A static guard array, installed by the static initializer, lets loops
 * visit every element; when it is null, many loops stop after their first element.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeNode5 {

    /**
     * Each instance takes the current static counter value and advances it, so serials follow
     * creation order.
     */
    private final int serial = instanceCounter++;
    /**
     * Set and cleared for a whole subtree by enable and disable.
     */
    private boolean enabled = false;

    public final Workspace model;
    /**
     * Both link objects are created in the constructor with this node as owner and never replaced;
     * getOutgoing and getOutgoingView return the same object.
     */
    private final TreeNode6 outgoing;
    private final TreeNode6 incoming;
    private String name;
    private String title;
    private String description = "";
    /**
     * Final, so setProperties and setOptions replace the contents in place, and references handed
     * out by the getters stay current.
     */
    private final ItemSet properties;
    private final NameTree nameTree = new NameTree(AppRegistry.getBackupStore());
    /**
     * Labels built lazily by toString and getIndentedLabel; clearCache drops them whenever the
     * name, title or parent changes, because both labels depend on those values.
     */
    private String cachedString = null;
    private String cachedPath = null;
    private final List<TreeNode5> children = new ArrayList<TreeNode5>();
    /**
     * Copy of the children taken by the last snapshotChildren; restoreChildren reads it back and
     * needs it to be non-null.
     */
    private List<TreeNode5> pendingChildren;
    private TreeNode5 parent = null;
    private SourceIndex scope;
    /**
     * Scope saved by snapshotChildren and reinstated by restoreChildren.
     */
    private SourceIndex savedScope;
    private Category priority = Category.SYSTEM_HIGH;
    /**
     * An empty set means "not yet computed", so a node whose real result is empty recomputes it on
     * every call; reset empties both sets.
     */
    private final Set<NameNode2> ownKeys = new HashSet<NameNode2>();
    private final Set<NameNode2> inheritedKeys = new HashSet<NameNode2>();
    /**
     * Keyed by the identifier of the linked item; entries are created on first request by
     * getFieldLink and getMethodLink and never removed.
     */
    private final Map<Integer, AudioClip> fieldLinks = new HashMap<Integer, AudioClip>();
    private final Map<Integer, VideoClip> methodLinks = new HashMap<Integer, VideoClip>();
    /**
     * Null until getLevel computes it; reset sets it back to null.
     */
    private Level level;
    /**
     * Last options objects seen by getEvaluator; when the model returns a different object, the
     * evaluator cache is emptied.
     */
    private RankedIndex environment;
    private ReflectiveExecutor context;
    private ResultIndex resolver = null;
    private final Map<Topic, Filter2> evaluators = new HashMap<Topic, Filter2>();
    /**
     * Links whose scope is this node; empty means not yet gathered, see getLinks.
     */
    private final List<TreeNode6> linkList = new ArrayList<TreeNode6>();
    /**
     * One Quantity per entry index, or per registry position in the secondary edition; null until
     * getValueFor triggers initValues.
     */
    private Quantity[] values;
    /**
     * One bit per entry index, set where the computed value is positive, or only the null entry's
     * bit in the secondary edition.
     */
    private final BitSet flags = new BitSet();
    private final Map<NameNode2, TreeNode6> keyLinks = new HashMap<NameNode2, TreeNode6>();

    private static int instanceCounter;

    /**
     * Shared by all instances; the static initializer sets a non-null array, and setGuard can
     * replace it.
     */
    private static int[] guard;

    /**
     * Stores the name and title as given and creates the property set and both link objects bound
     * to this node.
     */
    public TreeNode5(Workspace model, String name, String title) {
        this.model = model;
        this.name = name;
        this.title = title;
        properties = new ItemSet(model);
        outgoing = new TreeNode6(this);
        incoming = new TreeNode6(this);
    }

    public String getName() {
        return name;
    }

    public static int[] getGuard() {
        return guard;
    }

    /**
     * Names matching the table entry, ignoring case, are always returned unchanged. Otherwise,
     * when isEn is set, the result is a fixed prefix plus this node's position in the model's item
     * list. For example, the third item gets the prefix followed by 2, and a node missing from the
     * list gets -1.
     */
    public String getDisplayName(boolean isEn) {
        if (name.equalsIgnoreCase(strings[6])) {
            return name;
        }

        if (isEn) {
            int i = model.getItemList().indexOf(this);
            return strings[13] + i;
        } else {
            return name;
        }
    }

    /**
     * The checks run in this order: null, reserved name (ignoring case), unchanged name
     * (case-sensitive), then editable. The item store is told about the rename while this.name
     * still holds the old value, and the cached labels are cleared afterwards.
     */
    public void setName(String name) {
        if (name == null) {
            return;
        }

        if (name.equalsIgnoreCase(strings[9])) {
            return;
        }

        if (this.name.equals(name)) {
            return;
        }

        if (!isEditable()) {
            return;
        }

        model.getItemStore().renameItem(this, name);
        this.name = name;
        clearCache();
    }

    public void clearCache() {
        cachedString = null;
        cachedPath = null;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null or unchanged title returns without the editable check; only a real change needs the
     * workspace to be loaded.
     */
    public void setTitle(String title) {
        if (title != null && !this.title.equals(title)) {
            if (!isEditable()) {
                return;
            }
            this.title = title;
            clearCache();
        }
    }

    @Override
    public String toString() {
        // The label is formatted once from the name and title, and reused until clearCache.
        if (cachedString == null) {
            cachedString = String.format(strings[12], name, title);
        }

        return cachedString;
    }

    /**
     * Roots (depth 1) use their own pattern, but when the guard is null they fall back to the
     * padded form with width 0. Deeper nodes build a pattern from a template and a width of (depth
     * - 1) * 5, then apply it to an empty string and this node. For example, depth 3 gives a width
     * of 10. Because the result embeds toString and depth, setParent and the name and title
     * setters clear it.
     */
    public String getIndentedLabel() {
        int[] g = getGuard();
        if (cachedPath == null) {
            int depth = getDepth();
            if (depth <= 1) {
                cachedPath = String.format(strings[8], this);
                if (g == null) {
                    cachedPath = String.format(String.format(strings[7], Integer.valueOf((depth - 1) * 5)), "", this);
                }
            } else {
                cachedPath = String.format(String.format(strings[7], Integer.valueOf((depth - 1) * 5)), "", this);
            }
        }

        return cachedPath;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The equality test runs before the null check: a null argument never equals the current text,
     * so it passes on and is stored as "". The stored text is trimmed, while the comparison uses
     * the untrimmed argument.
     */
    public void setDescription(String dsc) {
        if (description.equals(dsc)) {
            return;
        }

        if (!isEditable()) {
            return;
        }

        if (dsc == null) {
            dsc = "";
        }

        description = dsc.trim();
    }

    public TreeNode5 getParent() {
        return parent;
    }

    /**
     * Only sets the back reference and clears the cached labels; the parent's children list is
     * kept separately, as restoreChildren does.
     */
    public void setParent(TreeNode5 parentContainer) {
        this.parent = parentContainer;
        clearCache();
    }

    /**
     * Returns the live list, so additions by callers change the tree directly.
     */
    public List<TreeNode5> getChildren() {
        return children;
    }

    /**
     * Appends this node and then each subtree in child order, giving a pre-order listing.
     */
    public void collectSubtree(List<TreeNode5> result) {
        result.add(this);
        for (TreeNode5 child : children) {
            child.collectSubtree(result);
        }
    }

    /**
     * Counts nodes up to the root by recursion: a root is 1, its child 2, a grandchild 3.
     */
    public int getDepth() {
        if (parent == null) {
            return 1;
        }
        return 1 + parent.getDepth();
    }

    /**
     * A node counts as a descendant of itself; otherwise the test walks up the parent chain until
     * it meets the ancestor or reaches a root.
     */
    public boolean isDescendantOf(TreeNode5 ancestorContainer) {
        if (ancestorContainer == null) {
            return false;
        }
        if (ancestorContainer == this) {
            return true;
        }

        if (this.parent == null) {
            return false;
        }

        return this.parent.isDescendantOf(ancestorContainer);
    }

    public Collection<VideoClip> getMethodLinks() {
        return methodLinks.values();
    }

    public Collection<AudioClip> getFieldLinks() {
        return fieldLinks.values();
    }

    /**
     * Returns the single clip for this group, creating and storing it on first request, so
     * repeated calls with the same identifier give the same object. A null group gives null
     * without creating anything.
     */
    public VideoClip getMethodLink(Node2 grp) {
        if (grp == null) {
            return null;
        }
        VideoClip x = methodLinks.get(grp.getIdentifier());
        if (x == null) {
            x = new VideoClip(grp, this);
            methodLinks.put(grp.getIdentifier(), x);
        }

        return x;
    }

    /**
     * Same create-once lookup as getMethodLink, for field views.
     */
    public AudioClip getFieldLink(TreeNode3 nv) {
        if (nv == null) {
            return null;
        }

        AudioClip x = fieldLinks.get(nv.getIdentifier());
        if (x == null) {
            x = new AudioClip(nv, this);
            fieldLinks.put(nv.getIdentifier(), x);
        }

        return x;
    }

    /**
     * Saves the scope and copies the current children into pendingChildren, reusing the list after
     * the first call, then recurses so the whole subtree is captured.
     */
    public void snapshotChildren() {
        int[] g = getGuard();
        savedScope = scope;
        if (pendingChildren == null) {
            pendingChildren = new ArrayList<TreeNode5>(children.size());
        }

        pendingChildren.clear();
        pendingChildren.addAll(children);

        for (TreeNode5 child : children) {
            child.snapshotChildren();
            if (g == null) {
                break;
            }
        }
    }

    /**
     * Replaces the children with the saved copy and points each child's parent back at this node,
     * which also clears their labels, before recursing. Every node in the restored subtree must
     * have been snapshotted, or pendingChildren is still null here.
     */
    public void restoreChildren() {
        int[] g = getGuard();
        scope = savedScope;
        children.clear();
        children.addAll(pendingChildren);
        for (TreeNode5 child : children) {
            child.setParent(this);
            if (g == null) {
                break;
            }
            if (g != null) {
                continue;
            }
        }

        for (TreeNode5 child : children) {
            child.restoreChildren();
            if (g == null) {
                break;
            }
        }
    }

    public boolean isReferenced() {
        return checkReferenced();
    }

    /**
     * True as soon as one of this node's links is visible; false when there are no links or none
     * is visible.
     */
    private boolean checkReferenced() {
        int[] g = getGuard();
        for (TreeNode6 l : getLinks()) {
            boolean firstPredicate = l.isVisible();
            if (g == null) {
                return firstPredicate;
            }
            if (firstPredicate) {
                return true;
            }
            if (g == null) {
                break;
            }
        }

        return false;
    }

    /**
     * Drops the resolver and all cached evaluators; both are rebuilt on next request.
     */
    public void resetCaches() {
        resolver = null;
        evaluators.clear();
    }

    /**
     * Union of the flag sets of all links scoped to this node, computed on the first call that
     * finds the set empty.
     */
    public Set<NameNode2> getOwnKeys() {
        int[] g = getGuard();
        if (ownKeys.isEmpty()) {
            for (TreeNode6 l : getLinks()) {
                if (g == null) {
                    return ownKeys;
                }
                ownKeys.addAll(l.getFlagSet());
            }
        }

        return ownKeys;
    }

    /**
     * One pass over every document node fills inheritedKeys of other nodes too. Each valid link
     * that has flags adds its flag set to its own scope node and to the scope node of each of its
     * ancestors. Calling this on any node therefore fills the sets for all nodes reached. Only
     * this node's reset empties its own set.
     */
    public Set<NameNode2> getInheritedKeys() {
        int[] g = getGuard();
        if (inheritedKeys.isEmpty()) {
            for (TreeNode6 link : model.getDocumentList().getNodes()) {
                if (!link.isValid() && g != null || !link.hasFlags() && g != null) {
                    continue;
                }
                link.getScope().inheritedKeys.addAll(link.getFlagSet());
                for (TreeNode6 p : link.getAncestors()) {
                    p.getScope().inheritedKeys.addAll(link.getFlagSet());
                    if (g == null) {
                        break;
                    }
                }
                if (g == null) {
                    break;
                }
            }

        }

        return inheritedKeys;
    }

    /**
     * Returns the first cached item, in loader order, that is among this node's inherited keys. If
     * none matches, it returns the last cached item, or null when the cache is empty. For example,
     * cached [a, b, c] with inherited {b} gives b, and with inherited {} gives c.
     */
    public NameNode2 selectKey() {
        Set<NameNode2> our = getInheritedKeys();
        int[] g = getGuard();
        List<NameNode2> all = ItemLoader.getCachedItems();
        for (NameNode2 item : all) {
            boolean found = our.contains(item);
            if (g == null) {
                break;
            }
            if (found) {
                return item;
            }
            if (g != null) {
                continue;
            }
        }

        if (all.isEmpty()) {
            return null;
        } else {
            return all.get(all.size() - 1);
        }
    }

    /**
     * Missing values count as 0.
     */
    public double getWeight(SymbolEntry fe1) {
        Quantity x = getValueFor(fe1);
        if (x == null) {
            return 0;
        }

        return x.getDoubleValue();
    }

    /**
     * In the secondary edition, values come from the registry descriptors and only the null
     * entry's flag is set. Otherwise each entry is computed, and bit i records whether value i is
     * positive.
     */
    private void initValues() {
        int[] g = getGuard();
        if (EditionConfig.isSecondary()) {
            fillFromDescriptor();
            flags.set(EntryRegistry2.getNullEntry().getIndex());
            if (g != null) {
                return;
            }
        }
        fillValues();
        for (int i = 0; i < EntryRegistry2.count(); i++) {
            flags.set(i, Quantity.isPositive(values[i]));
            if (g == null) {
                break;
            }
        }
    }

    /**
     * Values are computed on first use. Any failure while indexing, for example an index beyond an
     * array sized from the registry, yields a blank Quantity instead of an exception.
     */
    public Quantity getValueFor(SymbolEntry fe1) {
        if (values == null) {
            initValues();
        }
        try {
            return values[fe1.getIndex()];
        } catch (Exception ignore) {
            return Quantity.blank();
        }
    }

    /**
     * Allocates one slot per registered entry if needed and fills each slot from computeValue at
     * the entry's own index.
     */
    private void fillValues() {
        int[] g = getGuard();
        if (values == null) {
            values = new Quantity[EntryRegistry2.count()];
        }
        for (SymbolEntry fe2 : EntryRegistry2.getEntries()) {
            values[fe2.getIndex()] = computeValue(fe2);
            if (g == null) {
                break;
            }
        }
    }

    /**
     * Collects root links that have this node in scope and whose value for the entry is not true.
     * Normal mode sums the effective values of their rules and returns blank if none has a rule.
     * Fast mode keeps the maximum, starting from blank. For example, rules worth 2 and 3 give 5
     * normally and 3 in fast mode.
     */
    private Quantity computeValue(SymbolEntry fe1) {
        int[] g = getGuard();
        List<TreeNode6> neo = new ArrayList<TreeNode6>();
        for (TreeNode6 link : model.getDocumentList().getRoots()) {
            boolean firstPredicate = link.isInScope(this);
            if (g == null) {
                break;
            }
            if (firstPredicate && !link.isValueTrue(fe1)) {
                neo.add(link);
            }
            if (g != null) {
                continue;
            }
        }

        if (!model.isFastMode()) {
            double sum = 0;
            int count = 0;
            for (TreeNode6 link : neo) {
                Tier v = link.getRule(fe1);
                if (g == null) {
                    break;
                }
                if (v != null) {
                    sum += v.effectiveValue().getDoubleValue();
                    count++;
                }
            }

            if (count == 0) {
                return Quantity.blank();
            } else {
                return Quantity.fromDouble(model, sum);
            }
        } else {
            Quantity x = Quantity.blank();
            for (TreeNode6 link : neo) {
                Tier v = link.getRule(fe1);
                if (v != null) {
                    x = Quantity.max(model, x, v.effectiveValue());
                }

                if (g == null) {
                    break;
                }
            }
            return x;
        }
    }

    /**
     * The array is reallocated when it is missing or its length differs from the registry size, so
     * a registry change is picked up on the next fill.
     */
    private void fillFromDescriptor() {
        int[] g = getGuard();
        VersionList r = model.getRegistry();
        if (values == null || values.length != r.size()) {
            values = new Quantity[r.size()];
        }

        for (int i = 0; i < values.length; i++) {
            values[i] = computeDescriptorValue(r.get(i));
            if (g == null) {
                break;
            }
        }

    }

    /**
     * Same selection and combination as computeValue, but links are filtered on the null entry,
     * and only rules with positive weight count toward the sum or the maximum.
     */
    private Quantity computeDescriptorValue(Adjustment it) {
        SymbolEntry nullTag = EntryRegistry2.getNullEntry();
        int[] g = getGuard();
        List<TreeNode6> neo = new ArrayList<TreeNode6>();
        for (TreeNode6 link : model.getDocumentList().getRoots()) {
            boolean firstPredicate = link.isInScope(this);
            if (g == null) {
                break;
            }
            if (firstPredicate && !link.isValueTrue(nullTag)) {
                neo.add(link);
            }
            if (g != null) {
                continue;
            }
        }

        if (!model.isFastMode()) {
            double sum = 0;
            int count = 0;
            for (TreeNode6 link : neo) {
                Tier v = link.getRuleFor(it);
                boolean state = Tier.hasPositiveWeight(v);
                if (g == null) {
                    break;
                }
                if (state) {
                    sum += v.effectiveValue().getDoubleValue();
                    count++;
                }
            }

            if (count == 0) {
                return Quantity.blank();
            } else {
                return Quantity.fromDouble(model, sum);
            }
        } else {
            Quantity x = Quantity.blank();
            for (TreeNode6 link : neo) {
                Tier v = link.getRuleFor(it);
                if (Tier.hasPositiveWeight(v)) {
                    x = Quantity.max(model, x, v.effectiveValue());
                }

                if (g == null) {
                    break;
                }
            }
            return x;
        }
    }

    /**
     * Emits one group holding the display name, the special flag, the parent's display name if
     * there is a parent, the scope's files, the priority, and the title and description (only when
     * isEn is false). The properties and name tree follow, then one nested group for every catalog
     * filter that selects this node, skipping the default filter.
     */
    public void writeTo(CompactMarkupWriter wr, boolean isEn) {
        wr.beginGroup(strings[1]);

        wr.putString("", getDisplayName(isEn));

        int[] g = getGuard();
        wr.putBoolean(strings[11], isSpecial());
        TreeNode5 parent = getParent();
        if (parent != null) {
            wr.putString(strings[17], parent.getDisplayName(isEn));
        }

        Exporter.writeFiles(wr, strings[4], scope);

        if (priority != null) {
            wr.beginGroup(strings[0]);
            wr.endSection(priority.getCode());
            wr.writeComment(strings[15]);
        }

        if (!isEn) {
            wr.writeString(strings[14], getTitle());
            wr.element(strings[3], getDescription());
        }

        properties.write(wr, isEn);
        nameTree.writeTo(wr);

        ItemFilter2 defaultGroup = model.getItemCatalog().getDefault();

        for (ItemFilter2 g1 : model.getItemCatalog().getAll()) {
            if (g == null) {
                return;
            }
            if (g1 == defaultGroup && g != null) {
                continue;
            }

            if (g1.isSelected(this)) {
                wr.beginGroup(strings[20]);
                wr.putString(strings[19], g1.getDisplayName(isEn));
                wr.endGroup();
            }

            if (g == null) {
                break;
            }
        }

        wr.endGroup();
    }

    public SourceIndex getScope() {
        return scope;
    }

    /**
     * Walks up the parents to the nearest explicit scope; if there is none up to the root, the
     * model's active profile is used.
     */
    public SourceIndex resolveScope() {
        if (scope != null) {
            return scope;
        } else {
            if (parent != null) {
                return parent.resolveScope();
            } else {
                return model.getActiveProfile();
            }
        }
    }

    /**
     * Not editable means no change and no log entry; a null scope is stored without logging.
     */
    public void setScope(SourceIndex scope) {
        if (!isEditable()) {
            return;
        }

        this.scope = scope;
        if (scope != null) {
            LogWindow.logFormat(LogLevel.INFO, strings[5], getName(), scope.toString());
        }
    }

    /**
     * The result includes this node itself and, being a hash set, has no defined order.
     */
    public Collection<TreeNode5> getAllDescendants() {
        Set<TreeNode5> result = new HashSet<TreeNode5>();
        collectDescendants(result, this);
        return result;
    }

    private void collectDescendants(Set<TreeNode5> chain, TreeNode5 item) {
        int[] g = getGuard();
        chain.add(item);
        for (TreeNode5 next : item.getChildren()) {
            collectDescendants(chain, next);
            if (g == null) {
                break;
            }
        }

    }

    public Category getPriority() {
        return priority;
    }

    /**
     * Only an unequal value reaches the editable check; priority is compared with equals on the
     * current value.
     */
    public void setPriority(Category priority) {
        if (this.priority.equals(priority)) {
            return;
        }
        if (!isEditable()) {
            return;
        }
        this.priority = priority;
    }

    /**
     * Built on first request with the default set; resetCaches discards it.
     */
    public ResultIndex getResolver() {
        if (resolver == null) {
            resolver = new ResultIndex(AppRegistry.getDefaultSet(), this);
        }
        return resolver;
    }

    /**
     * The level is cached after the first call. In the secondary edition it is fixed at VOID
     * without computing, as long as the guard is set.
     */
    public Level getLevel() {
        int[] g = getGuard();
        if (level != null) {
            return level;
        }
        if (EditionConfig.isSecondary()) {
            level = Level.VOID;
            if (g == null) {
                computeLevel();
            }
        } else {
            computeLevel();
        }
        return level;
    }

    /**
     * Explicit names in the name tree win first, highest first. Otherwise the level comes from the
     * largest value over all links and entries: integer part above 5 gives ALTA, above 2 gives
     * MEDIA, above 0 gives BASICA, else VOID. For example, a maximum of 4.7 gives MEDIA.
     */
    private void computeLevel() {
        boolean basic = false;
        int[] g = getGuard();
        boolean medium = false;
        boolean high = false;
        for (NameNode2 uItem : nameTree) {
            basic |= uItem.getPrimaryName().equalsIgnoreCase(strings[2]);
            medium |= uItem.getPrimaryName().equalsIgnoreCase(strings[18]);
            high |= uItem.getPrimaryName().equalsIgnoreCase(strings[10]);
            if (g == null) {
                break;
            }
        }
        if (high) {
            level = Level.ALTA;
            return;
        } else if (medium) {
            level = Level.MEDIA;
            return;
        } else if (basic) {
            level = Level.BASICA;
            return;
        }

        Quantity m = model.getBlankQuantity();
        for (TreeNode6 g1 : getLinks()) {
            if (g == null) {
                break;
            }
            for (SymbolEntry fe : EntryRegistry2.getEntries()) {
                Quantity s = g1.getValue2(fe);
                m = Quantity.max(model, m, s);
                if (g == null) {
                    break;
                }
            }
            if (g != null) {
                continue;
            }
        }
        // Each band returns at once, so a larger maximum is not overwritten by the lower bands
        // below it.
        if (m.getIntPart() > 5) {
            level = Level.ALTA;
            if (g != null) {
                return;
            }
        }
        if (m.getIntPart() > 2) {
            level = Level.MEDIA;
            if (g != null) {
                return;
            }
        }
        if (m.getIntPart() > 0) {
            level = Level.BASICA;
            if (g != null) {
                return;
            }
        }
        level = Level.VOID;
    }

    /**
     * A null argument or one equal to the current items leaves the set untouched; otherwise its
     * contents are replaced wholesale.
     */
    public void setProperties(Set<ConfigItem> x) {
        if (x == null) {
            return;
        }

        if (properties.getItems().equals(x)) {
            return;
        }

        if (!isEditable()) {
            return;
        }

        properties.clear();
        properties.addAll(x);
    }

    public ItemSet getProperties() {
        return properties;
    }

    /**
     * Same rules as setProperties, applied to the name tree.
     */
    public void setOptions(NameTree x) {
        if (x == null) {
            return;
        }

        if (nameTree.equals(x)) {
            return;
        }
        if (!isEditable()) {
            return;
        }
        nameTree.clear();
        nameTree.addAll(x);
    }

    public NameTree getOptions() {
        return nameTree;
    }

    /**
     * Gathers the valid document nodes whose scope is this node, on the first call that finds the
     * list empty. A node with no links rescans on every call until reset.
     */
    public Collection<TreeNode6> getLinks() {
        int[] g = getGuard();
        if (linkList.isEmpty()) {
            for (TreeNode6 l : model.getDocumentList().getNodes()) {
                if (l.isValid() || g == null) {
                    if (l.getScope() == this) {
                        linkList.add(l);
                    }
                }

                if (g == null) {
                    break;
                }
            }
        }

        return linkList;
    }

    /**
     * NA when no link is scoped here; otherwise the score of the computed level.
     */
    public Score getStatusCode() {
        if (getLinks().isEmpty()) {
            return Score.NA;
        }

        return getLevel().getScore();
    }

    public Workspace getModel() {
        return model;
    }

    public boolean isEditable() {
        return Workspace.isLoaded(model);
    }

    /**
     * Returns true if any inherited key is in itemSet, and false when none is or there are no
     * inherited keys.
     */
    public boolean hasAnyInheritedKey(Set<NameNode2> itemSet) {
        int[] g = getGuard();
        boolean nothingFound = false;
        for (NameNode2 item : getInheritedKeys()) {
            nothingFound = itemSet.contains(item);
            if (g == null) {
                return nothingFound;
            }
            if (nothingFound) {
                return true;
            }
            if (g == null) {
                break;
            }
        }

        return nothingFound;
    }

    /**
     * Same test against this node's own keys.
     */
    public boolean hasAnyOwnKey(Set<NameNode2> itemSet) {
        int[] g = getGuard();
        boolean nothingFound = false;
        for (NameNode2 item : getOwnKeys()) {
            nothingFound = itemSet.contains( item);
            if (g == null) {
                return nothingFound;
            }
            if (nothingFound) {
                return true;
            }
            if (g == null) {
                break;
            }
        }

        return nothingFound;
    }

    /**
     * Hidden views are refused. A lazy link is resolved first and refused if it resolves to null.
     * Otherwise every policy answer except NO counts as accessible.
     */
    public boolean isFieldAccessible(TreeNode3 view) {
        if (view.isHidden()) {
            return false;
        }

        TreeNode3 nv = view;

        if (view instanceof LazyLinkNode) {
            nv = ((LazyLinkNode) view).resolve();
            if (nv == null) {
                return false;
            }
        }

        Decision result = getPolicy().nodeStatus(nv);

        return result != Decision.NO;
    }

    /**
     * A null group counts as accessible and an enabled group as not. Reference nodes are unwrapped
     * to their inner group before the policy is asked.
     */
    public boolean isMethodAccessible(Node2 grp) {
        if (grp == null) {
            return true;
        }

        if (grp.isEnabled()) {
            return false;
        }

        Node2 g = grp;
        if (g instanceof ReferenceNode) {
            g = ((ReferenceNode) g).getInner();
        }

        Decision result = getPolicy().groupStatus(g);

        return result != Decision.NO;
    }

    public boolean hasNoKeys() {
        return getOwnKeys().isEmpty();
    }

    /**
     * Sets the flag on this node and recursively on every descendant.
     */
    public void enable() {
        int[] g = getGuard();
        enabled = true;
        for (TreeNode5 c : getChildren()) {
            c.enable();
            if (g == null) {
                break;
            }
        }
    }

    public void disable() {
        enabled = false;
        int[] g = getGuard();
        for (TreeNode5 c : getChildren()) {
            c.disable();
            if (g == null) {
                break;
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns 0 when this node has no own keys, the clipboard is empty, or the item has neither a
     * node view nor a delegate. Otherwise it returns 1 if the connections allow access and 2 if
     * not. The node view is checked before the delegate.
     */
    public int getAccessResult(TreeItem it, TreeNode4 link) {

        if (hasNoKeys()) {
            return 0;
        }

        if (model.getClipboard().count() == 0) {
            return 0;
        }

        TreeNode3 nv = it.getNodeView();
        if (nv != null) {
            return checkFieldAccess(nv, link);
        }

        GroupNode2 grp = it.getDelegate();
        if (grp != null) {
            return checkMethodAccess(grp, link);
        }

        return 0;
    }

    /**
     * Views without labels give 0 without asking the connections.
     */
    private int checkFieldAccess(TreeNode3 nv, TreeNode4 link) {
        if (nv.getLabels().length == 0) {
            return 0;
        }
        boolean ok = model.getConnections().isAccessible(this, link, (TreeItem) nv);
        if (ok) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Groups without ancestors give 0 without asking the connections.
     */
    private int checkMethodAccess(GroupNode2 grp, TreeNode4 link) {
        if (grp.getAncestors().length == 0) {
            return 0;
        }
        boolean ok = model.getConnections().isAccessible(this, link, (TreeItem) grp);
        if (ok) {
            return 1;
        } else {
            return 2;
        }
    }

    public Rating getFieldResult(TreeNode3 nv) {
        return getResolver().lookup(nv);
    }

    public Rating getMethodResult(Node2 grp) {
        Filter2 e = getEvaluator(grp.getRegistry());
        return e.getRating(grp);
    }

    /**
     * Evaluators are cached per topic. The whole cache is emptied when the relevant options object
     * differs in identity from the last one seen: the secondary options in the secondary edition,
     * the active options otherwise.
     */
    public Filter2 getEvaluator(Topic r) {
        int[] g = getGuard();
        boolean secondary = EditionConfig.isSecondary();
        if (secondary) {
            ReflectiveExecutor offlineOptions = model.getSecondaryOptions();
            if (context == null || context != offlineOptions) {
                context = offlineOptions;
                evaluators.clear();
            }

            if (g == null) {
                secondary = false;
            }
        }

        if (!secondary) {
            RankedIndex activeOptions = model.getOptions();
            if (environment == null || environment != activeOptions) {
                environment = activeOptions;
                evaluators.clear();
            }
        }

        Filter2 result = evaluators.get(r);

        if (result == null) {
            result = new Filter2(r, this);
            evaluators.put(r, result);
        }

        return result;
    }

    /**
     * An explicit tracker takes precedence; only null falls back to the model's policy provider.
     */
    public ItemStateTracker resolvePolicy(ItemStateTracker x) {
        if (x != null) {
            return x;
        }

        return model.getEventBus().getPolicyProvider().resolve(this);
    }

    public ItemStateTracker getPolicy() {
        return model.getEventBus().getPolicyProvider().resolve(this);
    }

    /**
     * Empties every derived cache on this node and the model's results, so the next request
     * recomputes links, keys, level and values from the current document list.
     */
    public void reset() {
        linkList.clear();
        ownKeys.clear();
        inheritedKeys.clear();
        level = null;
        model.clearResults();
        flags.clear();
        values = null;
        resetCaches();
    }

    /**
     * Always false here; subclasses can override it, and isSpecialNode and writeTo read it.
     */
    public boolean isSpecial() {
        return false;
    }

    public static boolean isSpecialNode(TreeNode5 c) {
        return c.isSpecial();
    }

    /**
     * True only for a non-empty name starting with the reserved prefix from the table.
     */
    public static boolean isReservedName(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        if (s.startsWith(strings[16])) {
            return true;
        }
        return false;
    }

    public TreeNode6 getOutgoing() {
        return outgoing;
    }

    public TreeNode6 getOutgoingView() {
        return outgoing;
    }

    public TreeNode6 getIncoming() {
        return incoming;
    }

    public static void setGuard( int[] x) {
        guard = x;
    }

    /**
     * Every label, format pattern and matched name used above comes from this table by index; the
     * static initializer fills it.
     */
    private static String[] strings;

    // Decodes the string table; each chunk is XOR-decoded with a position-dependent key.
    static {
        final String[] ls = new String[21];
        int cursor = 0;
        String encoded = "";
        int state = "".length();
        char nextChar = 6;

        // Installs the non-null guard before anything else, so the loops above visit all their
        // elements.
        setGuard(new int[4]);

        int offset = -1;

        decode:
        while (true) {
            if (encoded.isEmpty()) break;
            int op = 15;
            offset++;
            // Each chunk is nextChar characters long, read starting just after its length
            // character.
            String value = encoded.substring(offset, offset + nextChar);
            int target = -1;

            while (true) {
                char[] arr = value.toCharArray();
                int limit = arr.length;

                int top = 0;

                // chunks of at most one character are decoded before the bounds check
                boolean done = limit > 1;

                while (true) {

                    if (done) {

                        if (limit <= top) {
                            break;
                        } else {
                            done = false;
                        }

                    } else {

                        int n;

                        switch (top % 7) {
                            case 0:
                                n = 115;
                                break;
                            case 1:
                                n = 27;
                                break;
                            case 2:
                                n = 122;
                                break;
                            case 3:
                                n = 97;
                                break;
                            case 4:
                                n = 107;
                                break;
                            case 5:
                                n = 120;
                                break;
                            default:
                                n = 99;
                                break;
                        }

                        // The key for position top is op XOR one of seven constants chosen by top
                        // mod 7, so the pattern repeats every seven characters.
                        arr[top] = (char) (arr[top] ^ (op ^ n));
                        top++;

                        done = true;
                    }
                }

                String temp = new String(arr).intern();

                switch (target) {
                    case 0:
                        ls[cursor++] = temp;
                        // The offset moves past the chunk; if more text remains, the character
                        // there gives the next chunk's length.
                        if ((offset += nextChar) < state) {
                            nextChar = encoded.charAt(offset);
                            break;
                        }
                        // Publishes the finished table and starts the instance counter at zero.
                        strings = ls;
                        instanceCounter = 0;
                        break decode;

                    default:
                        ls[cursor++] = temp;
                        if ((offset += nextChar) < state) {
                            nextChar = encoded.charAt(offset);
                            continue decode;
                        }
                        encoded = "";
                        state = "".length();
                        nextChar = 4;
                        offset = -1;
                        break;
                }

                // Chunks after the first use a different op value and take the case-0 path when
                // stored.
                op = 81;
                offset++;
                value = encoded.substring(offset, offset + nextChar);
                target = 0;
            }
        }
    }
}
