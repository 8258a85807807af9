/*
 * Records one explicit score change on a PermissionCache as a history step holding the key and the
 * scores before and after. undo and redo both write a score back through setPermission with the
 * cache's listener detached, so replaying does not push new steps. A null old score is treated as
 * ANY, so undoing a first assignment removes the entry.
 */
package app.tree;

class UndoableUpdate implements HistoryStep {
   private final TreeNode5 subject;

   private final TreeNode4 attribute;

   private final Node2 constraint;

   private final Score oldPermission;

   private final Score newPermission;

   final PermissionCache cache;

   UndoableUpdate(PermissionCache cache, TreeNode5 subject, TreeNode4 attribute, Node2 constraint,
      Score oldPermission, Score newPermission) {
      this.cache = cache;
      this.subject = subject;
      this.attribute = attribute;
      this.constraint = constraint;
      this.oldPermission = oldPermission;
      this.newPermission = newPermission;
   }

   @Override
   public void undo() {
      apply(oldPermission);
   }

   @Override
   public void redo() {
      apply(newPermission);
   }

   /**
    * The listener read beforehand is restored after the write, so the attached history stays the
    * same object.
    */
   private void apply(Score permission) {
      UndoHistory listener = PermissionCache.getListener(cache);
      PermissionCache.assignListener(cache, null);
      cache.setPermission(subject, attribute, constraint, permission);
      PermissionCache.assignListener(cache, listener);
   }
}
