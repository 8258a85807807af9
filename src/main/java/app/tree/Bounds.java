package app.tree;

/** A range between two attributes: lower (row) and upper (column). */
public class Bounds {
    private final TreeNode4 lower;
    private final TreeNode4 upper;

    public Bounds(TreeNode4 lower, TreeNode4 upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public TreeNode4 getLower() {
        return lower;
    }

    public TreeNode4 getUpper() {
        return upper;
    }

    public TreeNode4 getRow() {
        return lower;
    }

    public TreeNode4 getColumn() {
        return upper;
    }
}
