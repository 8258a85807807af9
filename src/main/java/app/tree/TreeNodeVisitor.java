package app.tree;

/** Visitor applied to every node of a condition registry for one attribute. */
public interface TreeNodeVisitor {

    /** Applies a score to the node, and to its children when asked. */
    void propagate(TreeNode3 node, TreeNode4 attribute, Score score, boolean includeChildren);

    /** Recomputes what the visitor holds for the node. */
    void refresh(TreeNode3 node, TreeNode4 attribute);
}
