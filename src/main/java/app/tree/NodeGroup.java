/*
 * Groups the tree nodes found for one source, looking up a TreeNode3 for each line that Splitter
 * produces from an element's outer HTML. The hash is computed once in the constructor, and
 * equality compares the source and the entry list.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NodeGroup {
	private final GroupNode2 source;
	private final List<TreeNode3> entries;
	private int hash;

	private NodeGroup(GroupNode2 source, List<TreeNode3> entries) {
		String tag = BaseProcessor.getTag();
		this.hash = 0;
		this.source = source;
		this.entries = entries;
		// The hash XORs the source's hash with each entry's hash, so entry order doesn't change it
		// and a repeated entry cancels out: entries [a, a] give just the source's hash.
		this.hash ^= this.source.hashCode();

		for (TreeNode3 node : this.entries) {
			this.hash ^= node.hashCode();
			if (tag != null) {
				break;
			}
		}

	}

	public static NodeGroup fromSource(GroupNode2 source, Node element) {
		List<TreeNode3> entries = new ArrayList<>();
		String tag = BaseProcessor.getTag();
		Iterator iterator = Splitter.split(element.outerHtml()).iterator();

		do {
			if (!iterator.hasNext()) {
				return new NodeGroup(source, entries);
			}

			String line = (String)iterator.next();
			// Lines with no matching node are skipped. When getTag() returns non-null, only the
			// first line is examined.
			TreeNode3 node = Lookup.findNode(line);
			if (node != null) {
				entries.add(node);
			}
		} while (tag == null);

		return new NodeGroup(source, entries);
	}

	@Override
	public int hashCode() {
		return this.hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj != null && this.getClass() == obj.getClass()) {
			NodeGroup other = (NodeGroup)obj;
			return this.source.equals(other.source) && this.entries.equals(other.entries);
		} else {
			return false;
		}
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<TreeNode3> getEntries() {
		return this.entries;
	}


}
