/*
 * Immutable holder of a weighted edge: the constructor fixes source, target and weight, and the
 * getters only return them, with no checks for null.
 */
package app.tree;

/** View of the weighted edge from one item to another. */
public class WeightLink {
    private final TreeNode6 source;
    private final TreeNode6 target;
    private final Percentage weight;

    public WeightLink(TreeNode6 source, TreeNode6 target, Percentage weight) {
        this.source = source;
        this.target = target;
        this.weight = weight;
    }

    public TreeNode6 getSource() {
        return source;
    }

    public TreeNode6 getTarget() {
        return target;
    }

    public Percentage getWeight() {
        return weight;
    }
}
