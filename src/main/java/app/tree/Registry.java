/*
 * Keeps a tree of TreeNode8 scopes rooted at a node whose scope is null, and routes weight edits
 * and lookups through it. set, detach and ensure change the tree and clear the flag. refresh then
 * logs once, sets the flag, pushes merged weights down from the root and replaces the lookup
 * cache. get relies on refresh having run at least once, because nodeCache is only created there.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class Registry {
	private final TreeNode8 root;
	/**
	 * True once refresh has run with no set, detach or ensure since, so repeated refresh calls
	 * return early.
	 */
	private boolean dirty = false;
	private Map<NameNode2, TreeNode8> nodeCache;

	Registry() {
		root = new TreeNode8(null);
	}

	void refresh() {
		if (dirty)
			return;
		
		AppLog.printLine(checkMessage);
		dirty = true;
		root.propagate();
		nodeCache = new HashMap<NameNode2, TreeNode8>();
	}

	public TreeNode8 get(NameNode2 scope) {
		TreeNode8 existing = nodeCache.get(scope);
		if (existing != null)
			return existing;
		existing = root.find(scope);
		// The result of root.find is cached per scope until the next refresh replaces the map, so
		// nodes created afterwards are not seen through get until then.
		nodeCache.put(scope, existing);
		return existing;
	}

	public void set(NameNode2 scope, Asset feature, double d, MethodInfo tag, int[] levels, boolean freeze) {
		TreeNode8 n = root.find(scope);
		n.setWeight(feature, d, tag, levels, freeze);
		dirty = false;
	}

	void detach(NameNode2 resource) {
		root.remove(resource);
		dirty = false;
	}

	public void ensure(NameNode2 scope) {
		root.ensure(scope);
		dirty = false;
	}

	public int nodeCount() {
		return root.countEntries();
	}
	
	
	private static final String checkMessage;
	// decodes the log message
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			if (chars.length == 0) break;
			int mask;
			switch (index % 7) {
			case 0:
				mask = 98;
				break;
			case 1:
				mask = 126;
				break;
			case 2:
				mask = 28;
				break;
			case 3:
				mask = 104;
				break;
			case 4:
				mask = 119;
				break;
			case 5:
				mask = 67;
				break;
			default:
				mask = 32;
				break;
			}
			chars[index] = (char) (chars[index] ^ (97 ^ mask));
			index++;
		} while (index < chars.length);
		checkMessage = new String(chars).intern();
	}
}
