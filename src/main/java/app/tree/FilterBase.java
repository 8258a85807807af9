/*
 * An abstract filter over the nodes of a topic within one context node, which subclasses complete
 * by deciding which nodes are allowed, which are marked and which members are kept. Callers set
 * the selection and the option flags through setters, and subclasses read those protected fields.
 * The static factories either build a UsageFilter with a new registry or copy a filter's kept
 * members into a UsageMarker.
 */
package app.tree;

import java.util.Set;

/** A filter over the nodes of a topic in one configuration (column). */
public abstract class FilterBase {
    protected final Topic topic;
    private final TreeNode5 context;
    private final ConditionRegistry registry;
    protected Set selected;
    protected boolean trackRows;
    protected boolean sorted;
    protected boolean inverted;
    protected boolean matchAll;

    protected FilterBase(TreeNode5 context, Topic topic, ConditionRegistry registry) {
        this.context = context;
        this.topic = topic;
        this.registry = registry;
    }

    /**
     * Each call builds a UsageFilter with its own new ConditionRegistry, so no two filters made
     * here share a registry.
     */
    public static FilterBase create(TreeNode5 context, Topic topic) {
        return new UsageFilter(context, topic, new ConditionRegistry());
    }

    /** A marker for the same configuration that keeps the members this filter keeps. */
    public static UsageMarker copyOf(FilterBase filter) {
        // A null filter yields a null marker instead of an exception.
        if (filter == null) {
            return null;
        }
        // The marker reuses this filter's context and registry, and its members come from the
        // subclass's getKeptMembers.
        UsageMarker marker = UsageMarker.create(filter.context, filter.registry);
        marker.setMembers(filter.getKeptMembers());
        return marker;
    }

    public static UsageMarker toMarker(FilterBase filter) {
        return copyOf(filter);
    }

    public TreeNode5 getContext() {
        return context;
    }

    public TreeNode5 getColumn() {
        return context;
    }

    public Topic getElement() {
        return topic;
    }

    public ConditionRegistry getRegistry() {
        return registry;
    }

    /**
     * The context must be non-null here, because the constructor stores it without a check.
     */
    public Workspace getOwner() {
        return context.getModel();
    }

    public Workspace getWorkspace() {
        return getOwner();
    }

    public boolean allows(GroupNode2 node) {
        return isAllowed(node);
    }

    public boolean includes(Node2 node) {
        return isMarked(node);
    }

    /**
     * A node matches only when both subclass checks pass; allows and includes each expose one
     * check alone.
     */
    public boolean matches(Node2 node) {
        return isAllowed(node) && isMarked(node);
    }

    public void setSelected(Set selected) {
        this.selected = selected;
    }

    public void setTrackRows(boolean trackRows) {
        this.trackRows = trackRows;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setMatchAll(boolean matchAll) {
        this.matchAll = matchAll;
    }

    public void clear() {
        reset();
    }

    public abstract void reset();

    public abstract Set<ConfigItem> getKeptMembers();

    public abstract boolean isMarked(Node2 node);

    public abstract boolean isAllowed(Node2 node);
}
