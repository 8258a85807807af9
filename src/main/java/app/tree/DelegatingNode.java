/*
 * Wraps another TreeNode3 and forwards most reads and writes to it, while keeping its own parent
 * and child list so the same node can sit at a different place in a tree. Getters such as text,
 * icon, style, score and position come live from the wrapped node. Some persistence, attachment
 * and description calls only log the caller through AppLog and have no other effect. Child edits
 * act on the local list and re-parent each added child to this wrapper. getDelegate returns the
 * wrapped node.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class DelegatingNode extends TreeNode3 {
    /**
     * Target of nearly every forwarded call; fixed at construction and returned by getDelegate.
     */
    private final TreeNode3 wrapped;
    /**
     * Starts as the wrapped node's parent, but after that it is tracked apart from the wrapped
     * node.
     */
    private TreeNode3 parent;
    /**
     * Local children, separate from the wrapped node's items: setChildren and getItems go to the
     * wrapped node, while hasChildren, getChildren, addChild and insertChild use only this list.
     */
    private final List<TreeNode3> children = new ArrayList<>();

    /**
     * The name given to super is the wrapped node's name at this moment; getName below reads the
     * wrapped node on each call instead.
     */
    public DelegatingNode(TreeNode3 w) {
        super(w.getName());
        this.wrapped = w;
        this.parent = w.getParentNode();
    }

    public String getName() {
        return wrapped.getName();
    }

    /**
     * Writing, attaching and the two load methods log the caller and do nothing else, so the
     * wrapped node is not written or loaded through this wrapper.
     */
    @Override
    public void writeAttributes(CompactMarkupWriter wr, String tagName) {
        AppLog.logCaller();
    }

    @Override
    public void attachTo(GroupNode2 c) {
        AppLog.logCaller();
    }

    @Override
    public void loadFrom(ConditionRegistry grp, TreeNode3 c, Node xi, Settings opts) {
        AppLog.logCaller();
    }

    @Override
    void readFrom(Node xi, Settings opts) {
        AppLog.logCaller();
    }

    /**
     * Always returns 0 after logging, whatever index the wrapped node holds, though setIndex does
     * forward to the wrapped node.
     */
    @Override
    public int getIndex() {
        AppLog.logCaller();
        return 0;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * Returns the live list rather than a copy, so a caller's edits change what hasChildren
     * reports.
     */
    public List<TreeNode3> getChildren() {
        return children;
    }

    @Override
    public String getText() {
        return wrapped.getText();
    }

    @Override
    public String getDescription() {
        return wrapped.getDescription();
    }

    /**
     * New descriptions are dropped after the log entry, while getDescription still reads from the
     * wrapped node.
     */
    @Override
    public void setDescription(String description) {
        AppLog.logCaller();
    }

    @Override
    public String toString() {
        return wrapped.toString();
    }

    /**
     * Resolution and measure use the superclass implementation, not the wrapped node.
     */
    @Override
    public Resolution resolve(TreeNode5 categoryNode, TreeNode4 resourceResolver) {
        return super.resolve(categoryNode, resourceResolver);
    }

    @Override
    public Evaluator getContent() {
        return wrapped.getContent();
    }

    @Override
    public double measure(double markerHeight, Candidate layout) {
        return super.measure(markerHeight, layout);
    }

    @Override
    public boolean isSelectedAt(int index) {
        return wrapped.isSelectedAt(index);
    }

    @Override
    public boolean accepts(Asset a) {
        return wrapped.accepts(a);
    }

    @Override
    void selectAt(int i) {
        wrapped.selectAt(i);
    }

    /**
     * A null child is ignored. Otherwise the child joins the local list and its parent becomes
     * this wrapper, not the wrapped node.
     */
    public void addChild(TreeNode3 child) {
        if( child == null)
            return;

        children.add(child);
        child.setParent(this);
    }

    /**
     * Same as addChild at a given position. ArrayList.add throws IndexOutOfBoundsException unless
     * 0 <= i <= children.size().
     */
    public void insertChild(int i, TreeNode3 child) {
        if( child == null)
            return;

        children.add(i, child);
        child.setParent(this);
    }

    /**
     * Removal goes through the superclass rather than to the wrapped node.
     */
    @Override
    public void removeChild(TreeNode3 child) {
        super.removeChild(child);
    }

    @Override
    public Icon getIcon() {
        return wrapped.getIcon();
    }

    @Override
    public boolean isVisible() {
        return wrapped.isVisible();
    }

    public boolean isEnabled() {
        return wrapped.isEnabled();
    }

    /**
     * Equal only to an object of the same runtime class whose name is non-null and matches. Names
     * come from the wrapped nodes, so two wrappers around nodes with the same name are equal.
     */
    public boolean equals(Object x) {
        if (this == x) {
            return true;
        }
        if (x == null || getClass() != x.getClass()) {
            return false;
        }

        TreeNode3 that = (TreeNode3) x;

        if( getName() == null || that.getName() == null )
            return false;

        return getName().equals(that.getName());
    }

    /**
     * The hash comes from the wrapped node's hashCode, not from the name used in equals.
     */
    public int hashCode() {
        return wrapped.hashCode();
    }

    public ItemSet getValue(TreeNode5 tag) {
        return wrapped.getValue(tag);
    }

    public void setValue(TreeNode5 tag, ItemSet item) {
        wrapped.setValue(tag,item);
    }

    public void draw(ItemStateTracker gui, TreeNode5 tag, boolean isExpand) {
        wrapped.draw(gui,tag,isExpand);
    }

    public Filter getPosition() {
        return wrapped.getPosition();
    }

    @Override
    public int getLevel() {
        return wrapped.getLevel();
    }

    /**
     * Unlike the other logging methods, this one forwards to the wrapped node after logging.
     */
    @Override
    public void setPosition(Filter position) {
        AppLog.logCaller();
        wrapped.setPosition(position);
    }

    @Override
    public double computeSize(TreeNode5 node, TreeNode4 currentSpace) {
        return wrapped.computeSize(node, currentSpace);
    }

    @Override
    public boolean matches(NodeSelectionState set, Candidate layout) {
        return wrapped.matches(set, layout);
    }

    @Override
    void addLink(LazyLinkNode link) {
        wrapped.addLink(link);
    }

    /**
     * Replaces only this wrapper's parent. The wrapped node's parent is left as it was.
     */
    @Override
    public void setParent(TreeNode3 parent) {
        this.parent = parent;
    }

    @Override
    public boolean isLeaf() {
        return wrapped.isLeaf();
    }

    public boolean isExpanded() {
        return wrapped.isExpanded();
    }

    /**
     * Tooltips are ignored.
     */
    @Override
    public void setTooltip(String tooltip) {
    }

    @Override
    public Base getImportance() {
        return wrapped.getImportance();
    }

    @Override
    public void setImportance(Base imp) {
        wrapped.setImportance(imp);
    }

    public Style getStyle() {
        return wrapped.getStyle();
    }

    @Override
    public void setStyle(Style style) {
        wrapped.setStyle(style);
    }

    @Override
    public void setMarker(RuleFilter2 marker) {
        wrapped.setMarker(marker);
    }

    public RuleFilter2 getMarker() {
        return wrapped.getMarker();
    }

    @Override
    public int getMode() {
        return wrapped.getMode();
    }

    @Override
    void setMode(int mode) {
        wrapped.setMode(mode);
    }

    @Override
    public void setVisible(boolean selected) {
        wrapped.setVisible(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        wrapped.setSelected(selected);
    }

    public void setEnabled(boolean selected) {
        wrapped.setEnabled(selected);
    }

    public int getWeight() {
        return wrapped.getWeight();
    }

    @Override
    public void setIndex(int index) {
        wrapped.setIndex(index);
    }

    public TreeNode3 getParentNode() {
        return parent;
    }

    @Override
    public boolean isRoot() {
        return wrapped.isRoot();
    }

    @Override
    public void setAlignment(Category3 alignment) {
        wrapped.setAlignment(alignment);
    }

    @Override
    public int getPriority(int level) {
        return wrapped.getPriority(level);
    }

    public void setLocked(boolean locked) {
        wrapped.setLocked(locked);
    }

    @Override
    public int getSize() {
        return wrapped.getSize();
    }

    @Override
    public void setSpacing(int spacing) {
        wrapped.setSpacing(spacing);
    }

    @Override
    public Report getRenderer() {
        return wrapped.getRenderer();
    }

    public boolean isApplicable(TreeNode5 dim) {
        return wrapped.isApplicable(dim);
    }

    @Override
    void reset() {
        wrapped.reset();
    }

    public String getKey() {
        return wrapped.getKey();
    }

    public void clearValue(TreeNode5 targetGroup) {
        wrapped.clearValue(targetGroup);
    }

    public void dropValue(TreeNode5 group) {
        wrapped.dropValue(group);
    }

    /**
     * Returns the wrapper itself; getDelegate returns the wrapped node.
     */
    @Override
    public TreeNode3 getSelf() {
        return this;
    }

    @Override
    void setChildren(TreeNode3[] items) {
        wrapped.setChildren(items);
    }

    @Override
    public TreeNode3[] getItems() {
        return wrapped.getItems();
    }

    @Override
    public boolean isDirty() {
        return wrapped.isDirty();
    }

    @Override
    void refresh() {
        wrapped.refresh();
    }

    @Override
    public Double getScore() {
        return wrapped.getScore();
    }

    @Override
    public int compareTo(TreeNode3 o) {
        return wrapped.compareTo(o);
    }

    @Override
    public void setNote(String note) {
        wrapped.setNote(note);
    }

    @Override
    boolean matchesFilter(Asset my) {
        return wrapped.matchesFilter(my);
    }

    @Override
    void accept(ItemSelection2 target) {
        wrapped.accept(target);
    }

    @Override
    public List<String> getLines() {
        return wrapped.getLines();
    }

    /**
     * The key passes through StringTable2.canonicalize before it is stored on the wrapped node.
     */
    public void setKey(String key) {
        wrapped.setKey(StringTable2.canonicalize(key));
    }

    public String getSource() {
        return wrapped.getSource();
    }

    @Override
    public boolean isReadOnly() {
        return wrapped.isReadOnly();
    }

    @Override
    public boolean isHidden() {
        return wrapped.isHidden();
    }

    /**
     * Removes at most one child: the first, from index 0, whose name equals key. A child with a
     * null name throws NullPointerException. If BaseProcessor.getTag() returns non-null, the scan
     * stops after checking index 0. For children [a, b] and key "b", a null tag removes b at i =
     * 1, while a non-null tag checks only a and removes nothing.
     */
    @Override
    public void removeChildNamed(String key) {
        String orient = BaseProcessor.getTag();
        int i = 0;
        while (i < children.size()) {
            if( children.get(i).getName().equals(key)) {
                children.remove(i);
                break;
            }
            i++;
            if (orient != null) break;
        }
    }

    @Override
    public TreeNode3 getDelegate() {
        return wrapped;
    }
}
