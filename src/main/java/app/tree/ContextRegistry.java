/*
 * Looks up a ResolvedBinding by attribute, treating a null attribute as TreeNode4.NONE; a key with
 * no entry gives null.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class ContextRegistry
{
	private Map<TreeNode4, ResolvedBinding> contexts = new HashMap<>();

	public ResolvedBinding contextFor(TreeNode4 attr)
	{
		TreeNode4 key = (attr == null) ? TreeNode4.NONE : attr;
		return contexts.get(key);
	}
}
