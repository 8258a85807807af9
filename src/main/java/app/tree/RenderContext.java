/*
 * Immutable bundle of a Score owner, a source TreeNode3 and a target TreeNode4, read through
 * static accessors. The size is taken once from source.computeHeight() at construction, so later
 * height changes in the source are not seen.
 */
package app.tree;

class RenderContext {
  private final Score owner;
  private final TreeNode3 source;
  private final TreeNode4 target;
  private final int size;

  RenderContext(Score owner, TreeNode3 source, TreeNode4 target) {
    this.owner = owner;
    this.source = source;
    this.target = target;
    this.size = source.computeHeight();
  }

  static TreeNode4 getTarget(RenderContext context) {
    return context.target;
  }

  static Score getOwner(RenderContext context) {
    return context.owner;
  }

  static TreeNode3 getSource(RenderContext context) {
    return context.source;
  }

  static int getSize(RenderContext context) {
    return context.size;
  }
}
