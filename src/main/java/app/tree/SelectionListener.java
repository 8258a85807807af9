/*
 * Callback SelectionSet.refresh invokes on each listener, passing the set's owner, which may be
 * null.
 */
package app.tree;

public interface SelectionListener
{
  void onChanged(TreeNode6 owner);
}
