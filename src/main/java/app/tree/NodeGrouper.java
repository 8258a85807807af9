package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Combines items that share the same id and metadata into groups. */
public class NodeGrouper {
	/** The keyword that activates grouping. */
	private static final String groupKeyword;

	static {
		final int[] mask = { 57, 17, 77, 58, 114, 14, 57 };
		char[] chars = "".toCharArray();
		int j = 0;
		do {
			if (chars.length == 0) break;
			chars[j] = (char) (chars[j] ^ (69 ^ mask[j % 7]));
		} while(++j < chars.length);
		groupKeyword = new String(chars).intern();
	}
	
	/** Passed to every created group. */
	private final TreeNode4 nodeContext;
	private final Workspace nodeFilter;

	public NodeGrouper(Workspace nodeFilter, TreeNode4 nodeContext) {
		this.nodeFilter = nodeFilter;
		this.nodeContext = nodeContext;
	}
	
	/**
	 * Returns a new list of groups built from the given items if the name is
	 * the grouping keyword, otherwise the given list itself.
	 */
	public List groupIfMatches(String name, List items) {
		if(groupKeyword.equalsIgnoreCase(name))
			return groupEntries(items);
		else
			return items;
	}

	/**
	 * Converts a list of items into groups, where every id and metadata pair
	 * is listed only once. Items without id or metadata are skipped.
	 */
	private List groupEntries(List items) {
		List entries = new ArrayList();
		for(Iterator i = items.iterator(); i.hasNext();) {
			Object obj = i.next();
			TreeNode6 id1 = ItemSorter.idOf(obj);
			if(id1 == null)
				continue;
			Asset m1 = ItemSorter.metaOf(obj);
			if(m1 == null)
				continue;
			addToGroup(entries, id1, m1, obj);
		}
		return entries;
	}

	private void addToGroup(List entries, TreeNode6 id1, Asset m1, Object obj) {
		// look in the list, whether a group for the given item is already present
		GroupEntry group = null;
		for(Iterator i = entries.iterator(); i.hasNext();) {
			GroupEntry local = (GroupEntry)i.next();
			if(id1.equals(local.identifier) && m1.equals(local.bits)) {
				// we found the match
				// => reuse the existing group
				group = local;
				break;
			}
		}
		if(group == null) {
			// create a new Entry
			group = new GroupEntry(
				id1, m1,
				nodeContext,
				null);
			entries.add(group);
		}
		group.addItem(obj);
	}
}
