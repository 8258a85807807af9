package app.tree;

/** Evaluates the nodes of a topic for one configuration, optionally restricted to a list of items. */
public class Filter2 {
    private final Topic topic;
    private final TreeNode5 column;
    private final FilteredList filtered;

    public Filter2(Topic topic, TreeNode5 column) {
        this(topic, column, null);
    }

    public Filter2(Topic topic, TreeNode5 column, FilteredList filtered) {
        this.topic = topic;
        this.column = column;
        this.filtered = filtered;
    }

    public Topic getTopic() {
        return topic;
    }

    public TreeNode5 getColumn() {
        return column;
    }

    /** True when the item is left out: no item, or an empty restricting list. */
    public boolean excludes(TreeItem item) {
        return item == null || filtered != null && filtered.isEmpty();
    }

    public boolean matches(Node2 node) {
        return !excludes(node);
    }

    /** The rating of a matched node, from its score; null when the node is left out. */
    public Rating getRating(Node2 node) {
        return matches(node) ? Rating.createFrom(node, 1.0, 0) : null;
    }

    public Rating viewFor(GroupNode2 node) {
        return getRating(node);
    }

    public String describe(Node2 node) {
        return node == null || !matches(node) ? "" : node.getText();
    }
}
