/*
 * Holds one node of a named tree loaded from markup: its names, texts and flags, its children,
 * per-column item sets and a set of selected slots. loadFrom reads the node's own attributes and
 * then builds each child recursively, registering it under all its names in the registry. Adding,
 * inserting or removing a child sets a dirty flag, which refresh clears through the subtree; reset
 * and resetWith clear per-column state. Matching, acceptance and counting walk down the children,
 * and the per-column results are taken from the column object.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * Node of the condition tree held by a ConditionRegistry: named, nested, with per-column item sets.
 */
public class TreeNode3 extends TreeItem implements Comparable<TreeNode3> {
    /** Markup names, blanked like every table of the program */
    private static final String[] keys = new String[22];

    /**
     * Static and shared by all nodes. Each new instance, copies included, takes the next id.
     */
    private static int counter = 0;

    private final int id = counter++;
    /**
     * The list passed to the constructor is kept as is, not copied. Its first entry becomes the
     * key.
     */
    private final List<String> names;
    /**
     * Changed by setLeafName without touching names.
     */
    private String key;
    private String label;
    private String description;
    private String note;
    private String tooltip;
    private String source;
    private String link;
    private final List<String> lines = new ArrayList<String>();
    private TreeNode3 parent;
    private final List<TreeNode3> children = new ArrayList<TreeNode3>();
    /**
     * Array handed to the whole subtree by applyAll. setChildren keeps it non-null.
     */
    private TreeNode3[] items = new TreeNode3[0];
    /**
     * Links without duplicates, compared by equals.
     */
    private final List<LazyLinkNode> links = new ArrayList<LazyLinkNode>();
    /**
     * Next node in the chain built by linkTo.
     */
    private TreeNode3 next;
    private Base importance = Base.IMPORTANT;
    private int mode;
    private RuleFilter2 marker;
    private RuleFilter2 visitState;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean selected;
    private boolean expanded;
    private boolean locked;
    private boolean readOnly;
    private boolean hidden;
    private boolean dirty;
    private boolean terminal;
    private boolean marked;
    private boolean placeholder;
    private boolean ignored;
    private boolean certified;
    private boolean nist;
    private boolean pilar = true;
    private Filter position;
    private Filter details;
    private Filter filter;
    private Flags flags;
    private AccessFlag accessFlag;
    private Score descriptor;
    private Score status;
    private Report renderer;
    private Report report;
    private Category3 alignment;
    private AccessRole role;
    private boolean restricted;
    private DocKind node;
    private Set<NameNode2> labels = new HashSet<NameNode2>();
    /**
     * One item set per column; a column without an entry has no set bound.
     */
    private final Map<TreeNode5, ItemSet> values = new HashMap<TreeNode5, ItemSet>();
    private final Set<Integer> selectedSlots = new HashSet<Integer>();
    private int level;
    /**
     * Used by getPriority when no alignment is set.
     */
    private int weight = 2;
    private int index = -1;
    private int spacing;
    private int kind;
    private int styleCode;
    private float offset;
    private Double score;

    /**
     * A null name gives an empty name list and a null key.
     */
    public TreeNode3(String name) {
        this(name == null ? new ArrayList<String>() : new ArrayList<String>(Collections.singletonList(name)));
    }

    public TreeNode3(List<String> names) {
        this.names = names == null ? new ArrayList<String>() : names;
        this.key = this.names.isEmpty() ? null : this.names.get(0);
    }

    /** @return Copy of the node and its subtree, without links to the original */
    public static TreeNode3 copyOf(TreeNode3 source) {
        // Copies names, texts, lines, flags, level, weight, kind and score, and rebuilds the
        // children recursively. The copy gets a new id and no parent. Per-column values, selected
        // slots, links, chain, items, index and the marked, ignored and certified flags are not
        // copied. Filters, flags and marker are shared by reference. labels is a new set with the
        // same elements.
        TreeNode3 copy = new TreeNode3(new ArrayList<String>(source.names));
        copy.key = source.key;
        copy.label = source.label;
        copy.description = source.description;
        copy.note = source.note;
        copy.tooltip = source.tooltip;
        copy.source = source.source;
        copy.link = source.link;
        copy.lines.addAll(source.lines);
        copy.importance = source.importance;
        copy.mode = source.mode;
        copy.marker = source.marker;
        copy.enabled = source.enabled;
        copy.visible = source.visible;
        copy.selected = source.selected;
        copy.hidden = source.hidden;
        copy.terminal = source.terminal;
        copy.nist = source.nist;
        copy.pilar = source.pilar;
        copy.placeholder = source.placeholder;
        copy.restricted = source.restricted;
        copy.position = source.position;
        copy.details = source.details;
        copy.filter = source.filter;
        copy.flags = source.flags;
        copy.accessFlag = source.accessFlag;
        copy.alignment = source.alignment;
        copy.node = source.node;
        copy.labels = new HashSet<NameNode2>(source.labels);
        copy.level = source.level;
        copy.weight = source.weight;
        copy.kind = source.kind;
        copy.score = source.score;
        for (TreeNode3 child : source.getChildren()) {
            copy.addChild(copyOf(child));
        }
        return copy;
    }

    /** @return Names given in the markup of a node (first is the key) */
    public static List<String> parseNames(Node xi) {
        List<String> result = new ArrayList<String>();
        // A missing attribute gives an empty list, which later gives a node with a null key.
        String value = xi.putAttribute(keys[0], (String) null);
        if (value != null) {
            for (String name : Splitter.split(value)) {
                String trimmed = name.trim();
                // Names that are blank after trimming are dropped.
                if (!trimmed.isEmpty()) {
                    result.add(trimmed);
                }
            }
        }
        return result;
    }

    // ---- loading and writing ----

    public void load(ConditionRegistry registry, TreeNode3 parent, Node xi, Settings opts) {
        loadFrom(registry, parent, xi, opts);
    }

    public void loadFrom(ConditionRegistry registry, TreeNode3 parent, Node xi, Settings opts) {
        // The parent is set and the own attributes are read before the children. That way each
        // child starts with this node's freshly read nist and pilar flags, which its own markup
        // can then override.
        this.parent = parent;
        readFrom(xi, opts);
        // Child elements under either of two names are read.
        for (Node childNode : xi.childElementsByNames(keys[1], keys[2])) {
            List<String> childNames = parseNames(childNode);
            TreeNode3 child = new TreeNode3(childNames);
            child.nist = nist;
            child.pilar = pilar;
            // The child's whole subtree is loaded before the child is registered under all its
            // names and added here.
            child.loadFrom(registry, this, childNode, opts);
            registry.putAll(childNames, child);
            addChild(child);
        }
    }

    void readFrom(Node xi, Settings opts) {
        // Each attribute is read with the current field value as fallback, so attributes missing
        // from the markup keep defaults or earlier values.
        label = xi.putAttribute(keys[3], label);
        description = xi.putAttribute(keys[4], description);
        link = xi.putAttribute(keys[5], link);
        source = xi.putAttribute(keys[6], source);
        level = xi.getIntAttribute(keys[7], level);
        weight = xi.getIntAttribute(keys[8], weight);
        kind = xi.getIntAttribute(keys[9], kind);
        mode = xi.getIntAttribute(keys[10], mode);
        hidden = xi.getBoolAttributeOr(keys[11], hidden);
        terminal = xi.getBoolAttributeOr(keys[12], terminal);
        marked = xi.getBoolAttributeOr(keys[13], marked);
        restricted = xi.getBoolAttributeOr(keys[16], restricted);
        nist = xi.getBoolAttributeOr(keys[17], nist);
        pilar = xi.getBoolAttributeOr(keys[18], pilar);
        placeholder = xi.getBoolAttributeOr(keys[19], placeholder);
        ignored = xi.getBoolAttributeOr(keys[20], ignored);
        certified = xi.getBoolAttributeOr(keys[21], certified);
        // Importance is stored as an ordinal.
        importance = Base.fromOrdinal(xi.getIntAttribute(keys[14], importance.ordinal()));
        ConfigElement p = xi.firstElementByName(keys[15]);
        if (p != null) {
            // The same parsed Filter serves as both details and filter.
            details = Filter.parse(p);
            filter = details;
        }
    }

    @Override
    public void write(CompactMarkupWriter out, String type) {
        // Writes only the name inside a group; children and other fields are not written.
        out.beginGroup(type);
        writeAttributes(out, null);
        out.endGroup();
    }

    public void writeAttributes(CompactMarkupWriter out, String tagName) {
        out.putString(tagName, getName());
    }

    // ---- names and texts ----

    public String getName() {
        return key;
    }

    public void setLeafName(String name) {
        this.key = name;
    }

    public String getLabel() {
        // Falls back to the key when no label is set.
        return label == null ? key : label;
    }

    public String getDisplayName() {
        return getLabel();
    }

    public String getFullName() {
        // Joins labels from the root down with '/'. For example, root "A" with child "B" gives
        // "A/B" for the child.
        return parent == null ? getLabel() : parent.getFullName() + '/' + getLabel();
    }

    public String getDebugName() {
        return getFullName();
    }

    @Override
    public String getIdentifier() {
        return key;
    }

    @Override
    public String getText() {
        return getLabel();
    }

    @Override
    public String getTitle() {
        // The tooltip wins over the label text when set.
        return tooltip == null ? getText() : tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetail() {
        return description;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSource() {
        return source;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns the live list.
     */
    public List<String> getLines() {
        return lines;
    }

    @Override
    public String toString() {
        return getText();
    }

    // ---- tree structure ----

    @Override
    public TreeNode3 getParent() {
        return getParentNode();
    }

    public TreeNode3 getParentNode() {
        return parent;
    }

    public void setParent(TreeNode3 parent) {
        this.parent = parent;
    }

    public boolean isRoot() {
        return getParentNode() == null;
    }

    public int getDepth() {
        TreeNode3 p = getParentNode();
        // The root has depth 0, and each level below adds one.
        return p == null ? 0 : 1 + p.getDepth();
    }

    /**
     * Returns the live list, so changes by callers bypass the dirty flag.
     */
    public List<TreeNode3> getChildren() {
        return children;
    }

    public List<TreeNode3> listChildren() {
        return getChildren();
    }

    public List<TreeNode3> getTypeChildren() {
        // Keeps the children whose kind equals this node's kind.
        List<TreeNode3> result = new ArrayList<TreeNode3>();
        for (TreeNode3 child : getChildren()) {
            if (child.getKind() == kind) {
                result.add(child);
            }
        }
        return result;
    }

    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    public void addChild(TreeNode3 child) {
        // Null is ignored, and duplicates are allowed. The child is not removed from a previous
        // parent's list.
        if (child == null) {
            return;
        }
        children.add(child);
        child.setParent(this);
        dirty = true;
    }

    public void insertChild(int i, TreeNode3 child) {
        if (child == null) {
            return;
        }
        // The position is clamped into the list. For example, -3 inserts at 0, and 10 in a list of
        // two appends at 2.
        children.add(Math.max(0, Math.min(i, children.size())), child);
        child.setParent(this);
        dirty = true;
    }

    public void removeChild(TreeNode3 child) {
        // The parent is cleared and dirty set only when the child was present.
        if (children.remove(child)) {
            child.setParent(null);
            dirty = true;
        }
    }

    public void removeChildNamed(String name) {
        // Removes only the first child with that name; a null name matches none.
        for (TreeNode3 child : children) {
            if (child.getName() != null && child.getName().equals(name)) {
                removeChild(child);
                return;
            }
        }
    }

    public boolean isLeaf() {
        return !hasChildren();
    }

    public boolean isLeafNode() {
        return isLeaf() && !isGroup();
    }

    public boolean isGroup() {
        // A terminal node with children is not a group.
        return hasChildren() && !terminal;
    }

    public boolean isContainer() {
        return hasChildren();
    }

    public boolean isExpandable() {
        return hasChildren() && !expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int computeHeight() {
        // A leaf has height 1, so a root with a child that has a child gives 3.
        int height = 1;
        for (TreeNode3 child : getChildren()) {
            height = Math.max(height, 1 + child.computeHeight());
        }
        return height;
    }

    /** Removes hidden nodes from the subtree */
    public void prune() {
        // Prunes children first, then drops the hidden ones after the loop, so the list is not
        // changed while being iterated. Removed children keep their parent reference, and this
        // node itself is never removed here.
        List<TreeNode3> hiddenChildren = new ArrayList<TreeNode3>();
        for (TreeNode3 child : children) {
            child.prune();
            if (child.isHidden()) {
                hiddenChildren.add(child);
            }
        }
        children.removeAll(hiddenChildren);
    }

    public TreeNode3 getSelf() {
        return this;
    }

    public TreeNode3[] getItems() {
        return items;
    }

    void setChildren(TreeNode3[] items) {
        // Sets the items array, not the child list.
        this.items = items == null ? new TreeNode3[0] : items;
    }

    /** Hands the given node list to the whole subtree */
    public void applyAll(TreeNode3[] items) {
        // Every node of the subtree receives the same array instance.
        setChildren(items);
        for (TreeNode3 child : getChildren()) {
            child.applyAll(items);
        }
    }

    /** Appends node to the chain that starts here */
    public void linkTo(TreeNode3 node) {
        // Walks to the end of the chain and appends there. If the node already follows some chain
        // member, nothing changes. For example, with A→B, linkTo(C) gives A→B→C, and a second
        // linkTo(B) changes nothing.
        TreeNode3 last = this;
        while (last.next != null) {
            if (last.next == node) {
                return;
            }
            last = last.next;
        }
        last.next = node;
    }

    public TreeNode3 getNext() {
        return next;
    }

    void addLink(LazyLinkNode link) {
        if (!links.contains(link)) {
            links.add(link);
        }
    }

    /** Adds this node to the aliases of the group */
    public void attachTo(GroupNode2 group) {
        // The group receives a new set holding its earlier aliases plus this node.
        Set<TreeNode3> aliases = new HashSet<TreeNode3>(group.getAliases());
        aliases.add(this);
        group.setAliases(aliases);
    }

    // ---- state ----

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDisabled() {
        return !isEnabled();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isReady() {
        // Reports the selected flag.
        return selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isTerminal() {
        return terminal;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public boolean isSkipped() {
        // True when the node is disabled or hidden.
        return !enabled || hidden;
    }

    public AccessRole getRole() {
        return role;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isCertified() {
        return certified;
    }

    public boolean isSpecial() {
        return mode != 0;
    }

    public boolean isEmphasized() {
        return mode != 0;
    }

    public boolean isReadOnly() {
        return readOnly || locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isDirty() {
        return dirty;
    }

    void refresh() {
        // Clears the dirty flag in the whole subtree.
        dirty = false;
        for (TreeNode3 child : getChildren()) {
            child.refresh();
        }
    }

    void reset() {
        // Clears only this node: values, slots, score and dirty flag, not the children.
        values.clear();
        selectedSlots.clear();
        score = null;
        dirty = false;
    }

    public void resetWith(Object state) {
        // Clears the selected slots in the whole subtree. Per-column values are cleared only when
        // state is null.
        selectedSlots.clear();
        if (state == null) {
            values.clear();
        }
        for (TreeNode3 child : getChildren()) {
            child.resetWith(state);
        }
    }

    public boolean isNist() {
        return nist;
    }

    public boolean isPilar() {
        return pilar;
    }

    public int getKind() {
        return kind;
    }

    public int getStyleCode() {
        return styleCode;
    }

    public int getId() {
        return id;
    }

    public Base getImportance() {
        return importance;
    }

    public void setImportance(Base importance) {
        this.importance = importance;
    }

    public int getMode() {
        return mode;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    public RuleFilter2 getMarker() {
        return marker;
    }

    public void setMarker(RuleFilter2 marker) {
        this.marker = marker;
    }

    public Filter getPosition() {
        return position;
    }

    public void setPosition(Filter position) {
        this.position = position;
    }

    public Filter getDetails() {
        return details;
    }

    public Filter getFilter() {
        return filter;
    }

    public Flags getFlags() {
        return flags;
    }

    public AccessFlag getAccessFlag() {
        return accessFlag;
    }

    public Set<NameNode2> getLabels() {
        return labels;
    }

    public Evaluator getContent() {
        return filter;
    }

    public Report getRenderer() {
        return renderer;
    }

    public Report getReport() {
        // Falls back to the renderer when no report is set.
        return report != null ? report : renderer;
    }

    public Score getDescriptor() {
        return descriptor;
    }

    public Score getStatus() {
        // Falls back to the descriptor when no status is set.
        return status != null ? status : descriptor;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void resetLevel() {
        level = 0;
    }

    public boolean matchesLevel(int value) {
        // For example, level 2 matches 3 and 2 but not 1.
        return level <= value;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSize() {
        return getChildren().size();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setAlignment(Category3 alignment) {
        this.alignment = alignment;
    }

    @Override
    public void applyStyle(Category3 style) {
        setAlignment(style);
    }

    @Override
    public int findIndex(int value) {
        // Gives 0 when no alignment is set.
        return alignment == null ? 0 : alignment.findIndex(value);
    }

    public int getPriority(int level) {
        // Without an alignment the weight is used, 2 unless the markup set it.
        return alignment == null ? weight : alignment.classify(level);
    }

    public Double getScore() {
        return score;
    }

    public boolean isSelectedAt(int slot) {
        return selectedSlots.contains(slot);
    }

    void selectAt(int slot) {
        selectedSlots.add(slot);
    }

    public boolean isCollapsedAt(int depth) {
        // True only when not expanded and at least as deep as the given depth.
        return !expanded && getDepth() >= depth;
    }

    @Override
    public DocKind getNode() {
        return node;
    }

    @Override
    public void setNode(DocKind node) {
        this.node = node;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    // ---- visiting ----

    @Override
    public void visit(RuleFilter2 visitor) {
        // Passes each flag held in this node's visit state to the visitor.
        for (AccessFlag flag : getVisitState().getFlags()) {
            visitor.accept(flag);
        }
    }

    @Override
    public void accept(AccessFlag flag) {
        // Stores the flag in this node's own visit state.
        getVisitState().accept(flag);
    }

    void accept(ItemSelection2 target) {
        collectInto(target);
    }

    public void collectInto(ItemSelection2 target) {
        for (TreeNode3 child : getChildren()) {
            child.collectInto(target);
        }
    }

    @Override
    public RuleFilter2 getVisitState() {
        // Created on first use, one per node.
        if (visitState == null) {
            visitState = new RuleFilter2();
        }
        return visitState;
    }

    @Override
    public int countItems() {
        // Counts this node and every descendant, so a node with two leaf children gives 3.
        int count = 1;
        for (TreeNode3 child : getChildren()) {
            count += child.countItems();
        }
        return count;
    }

    // ---- references ----

    @Override
    public GroupNode2 getDelegate() {
        return null;
    }

    @Override
    public TreeNode3 getNodeView() {
        return this;
    }

    // ---- per column values ----

    public ItemSet getValue(TreeNode5 column) {
        // Null when no set is bound for the column.
        return values.get(column);
    }

    public void setValue(TreeNode5 column, ItemSet set) {
        values.put(column, set);
    }

    public void clearValue(TreeNode5 column) {
        // Empties the bound set in place and keeps the binding; dropValue removes the binding
        // itself.
        ItemSet set = values.get(column);
        if (set != null) {
            set.clear();
        }
    }

    public void dropValue(TreeNode5 column) {
        values.remove(column);
    }

    @Override
    public void bind(TreeNode5 column, ItemSet set) {
        setValue(column, set);
    }

    @Override
    public ItemSet resolveFor(TreeNode5 column) {
        return getValue(column);
    }

    public ItemSet itemsFor(TreeNode5 column) {
        // Never null. When nothing is bound, a new empty set for the column's model is returned
        // without being bound.
        ItemSet set = resolveFor(column);
        return set != null ? set : new ItemSet(column.getModel());
    }

    /** @return Items of this node and its children in the given column */
    public ItemSet childrenFor(TreeNode5 column) {
        // A new set merging this node's set with those of the whole subtree; the bound sets stay
        // unchanged.
        ItemSet result = new ItemSet(column.getModel());
        ItemSet own = getValue(column);
        if (own != null) {
            result.addAll(own);
        }
        for (TreeNode3 child : getChildren()) {
            result.addAll(child.childrenFor(column));
        }
        return result;
    }

    public boolean isApplicable(TreeNode5 column) {
        // Requires the node to be enabled and the column to grant access to it.
        return isEnabled() && column.isFieldAccessible(this);
    }

    public boolean isFiltered(TreeNode5 column) {
        return !isApplicable(column);
    }

    public boolean isTagged(TreeNode5 column) {
        ItemSet set = getValue(column);
        return set != null && !set.isEmpty();
    }

    @Override
    public void addTo(TreeNode5 column) {
        // Does nothing when the column has no field link for this node.
        AudioClip clip = column.getFieldLink(this);
        if (clip != null) {
            clip.enable();
        }
    }

    @Override
    public void removeFrom(TreeNode5 column) {
        AudioClip clip = column.getFieldLink(this);
        if (clip != null) {
            clip.disable();
        }
    }

    @Override
    public void apply(ItemStateTracker root, TreeNode5 column, boolean apply) {
        // Marks this node and every descendant with the same flag in the tracker.
        root.setApplied(this, apply);
        for (TreeNode3 child : getChildren()) {
            child.apply(root, column, apply);
        }
    }

    public void draw(ItemStateTracker tracker, TreeNode5 column, boolean expand) {
        apply(tracker, column, expand);
    }

    // ---- evaluation ----

    public boolean evaluate(Object context) {
        // The context is not consulted.
        return isEnabled() && !isHidden();
    }

    public boolean accepts(Asset asset) {
        // A null asset or a node without children gives true. Otherwise the result is true when
        // some child accepts.
        if (asset == null || !hasChildren()) {
            return true;
        }
        for (TreeNode3 child : getChildren()) {
            if (child.accepts(asset)) {
                return true;
            }
        }
        return false;
    }

    boolean matchesFilter(Asset asset) {
        return accepts(asset);
    }

    /** @return true if the node is selected and its condition, or that of a child, holds for the candidate */
    public boolean matches(NodeSelectionState state, Candidate candidate) {
        // The node passes only if it is selected or has a selected child. Its own filter is tried
        // first, then each child, which must pass the same selection test.
        if (!state.isSelected(this) && !state.hasSelectedChild(this)) {
            return false;
        }
        if (filter != null && filter.matches(candidate)) {
            return true;
        }
        for (TreeNode3 child : getChildren()) {
            if (child.matches(state, candidate)) {
                return true;
            }
        }
        return false;
    }

    public double measure(double weight, Candidate candidate) {
        // Gives 0 without a filter. For example, weight 0.5 with a filter weight of 0.8 gives 0.4.
        return filter == null ? 0 : weight * filter.weigh(candidate);
    }

    public double scoreFor(double weight, Candidate candidate) {
        return measure(weight, candidate);
    }

    public Score scoreFor(Layout layout, TreeNode4 attribute) {
        return layout.scoreOf(this, attribute);
    }

    public double computeSize(TreeNode5 column, TreeNode4 attribute) {
        ItemSet set = getValue(column);
        // Size of the bound set, or 0 when none is bound.
        return set == null ? 0 : set.size();
    }

    public CreditRating estimateFor(TreeNode5 column, TreeNode4 attribute) {
        return resultFor(column, attribute);
    }

    public CreditRating resultFor(TreeNode5 column, TreeNode4 attribute) {
        Rating rating = column.getFieldResult(this);
        // Gives UNKNOWN when the column has no result for this node. Otherwise Score.fromValue
        // maps the value: 0.65 gives round(3.25) = 3, that is L3, values above 1 give L5, and -1.0
        // gives NA.
        if (rating == null) {
            return CreditRating.UNKNOWN;
        }
        return CreditRating.create(Score.fromValue(rating.getValue()), false, rating.getLevel());
    }

    @Override
    public int compareTo(TreeNode3 other) {
        // Null names sort first and two null names compare equal; otherwise names compare in
        // String order.
        String a = getName();
        String b = other.getName();
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }
}
