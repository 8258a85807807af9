package app.tree;

/** Rates a node of a result index against the highest rank of the item snapshot. */
public class NodeVisitor {

    private NodeVisitor() {
    }

    public static void visit(ResultIndex index, TreeNode3 node, FilteredList snapshot, Rank maxRank) {
        GroupNode2 element = node.getDelegate();
        if (element == null || snapshot.isEmpty()) {
            return;
        }
        double position = maxRank == null ? 0.0 : maxRank.getValue();
        index.store(node, Rating.createFrom(element, position, 0));
    }
}
