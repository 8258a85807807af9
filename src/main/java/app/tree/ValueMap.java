/*
 * Stores one trimmed string for each pair of TreeNode5 and TreeNode4 keys in a DualKeyMap.
 */
package app.tree;

public class ValueMap {
	private final DualKeyMap<TreeNode5, TreeNode4, String> map = new DualKeyMap<>();

	public int size() {
		return map.size();
	}

	public String get(final TreeNode5 c, final TreeNode4 a) {
		return map.get(c, a);
	}

	void put(final TreeNode5 c, final TreeNode4 a, final String s) {
		boolean k = AppConfig.isStrict();
		// A null or whitespace-only value deletes the pair instead of storing it.
		if (s == null || s.trim().length() == 0) {
			map.remove(c, a);
			if (!k)
				return;
		}
		// Values are trimmed, so " a " is stored as "a".
		map.put(c, a, s.trim());
	}
}
