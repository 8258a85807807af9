/*
 * Holds one queued tree edit as a kind code and up to two nodes, built only through the three
 * static factories.
 */
package app.tree;

class PendingChange {
    /**
     * 0 means link, 1 unlink with second left null, 2 reverse; committing the window's changes
     * dispatches on this value.
     */
    int kind;
    TreeNode4 first;
    TreeNode4 second;
    
    private PendingChange(final int kind, final TreeNode4 first, final TreeNode4 second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
    
    static PendingChange createLink(final TreeNode4 first, final TreeNode4 second) {
        return new PendingChange(0, first, second);
    }
    
    static PendingChange createUnlink(final TreeNode4 first) {
        return new PendingChange(1, first, null);
    }
    
    static PendingChange createReverse(final TreeNode4 first, final TreeNode4 second) {
        return new PendingChange(2, first, second);
    }
}
