/*
 * Holds one named suggestion: its filter nodes, optional tags and result entries, plus a display
 * label fixed at construction. matches climbs from a tree node through its parents. It checks each
 * ancestor's name against the filter identifiers with isInGroup and, when a column is given,
 * checks the column's own keys against the tags with matchesTags.
 */
package app.tree;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Suggestion {
	private final String name;
	private final List<TreeNode3> filters;
	private final List<NameNode2> tags;
	private final List<Entry> results;
	private String label;
	private static final String displayFormat;

	public Suggestion(String name, List<TreeNode3> filters, List<NameNode2> tags, List<Entry> results) {
		String tag = BaseProcessor.getTag();
		this.name = name;
		this.filters = filters;
		this.tags = tags;
		this.results = results;
		// With no results the label is just the name. Otherwise it is displayFormat filled with
		// the name and the first result's value.
		if (results.isEmpty()) {
			label = name;
			if (tag == null) {
				return;
			}
		}

		label = String.format(displayFormat, name, results.get(0).getValue());
	}

	@Override
	public String toString() {
		return label;
	}

	public boolean matches(TreeNode3 element, TreeNode5 column) {
		String tag = BaseProcessor.getTag();
		if (element == null) {
			return false;
		}

		TreeNode3 current = element;
		do {
			// Reaching a null parent means no ancestor matched.
			if (current == null) {
				return false;
			}

			boolean flag = isInGroup(current.getName());
			if (tag != null) {
				return flag;
			}

			if (flag) {
				// Without a column, a group match alone is enough.
				if (column == null) {
					return true;
				}

				if (matchesTags(column.getOwnKeys())) {
					return true;
				}
			}

			// A group match whose tags fail doesn't end the search; the walk moves on to the
			// parent.
			current = current.getParent();
		} while (tag == null);

		return false;
	}

	private boolean isInGroup(String groupName) {
		String tag = BaseProcessor.getTag();
		Iterator iterator = filters.iterator();

		boolean flag;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			TreeNode3 groupNode = (TreeNode3)iterator.next();
			// The comparison ignores case, so an identifier "Forms" matches a node named "forms".
			// An empty filter list matches nothing.
			flag = groupNode.getIdentifier().equalsIgnoreCase(groupName);
			if (tag != null) {
				return flag;
			}
		} while (!flag);

		return true;
	}

	private boolean matchesTags(Set<NameNode2> columnKeys) {
		String tag = BaseProcessor.getTag();
		// No tags means no tag restriction, so any column passes. Otherwise one key shared with
		// the column is enough.
		if (tags == null || tags.isEmpty()) {
			return true;
		}

		Iterator iterator = tags.iterator();

		boolean contains;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			NameNode2 nameNode = (NameNode2)iterator.next();
			contains = columnKeys.contains(nameNode);
			if (!contains) {
				continue;
			}

			return true;
		} while (tag == null);

		return false;
	}

	public List<Entry> getResults() {
		return results;
	}

	static {
		// decodes the format string with a repeating XOR key
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			if (chars.length == 0) break;
			int key;
			switch (index % 7) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 126;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 73;
					break;
				case 4:
					key = 24;
					break;
				case 5:
					key = 95;
					break;
				default:
					key = 48;
					break;
			}
			chars[index] = (char) (chars[index] ^ (36 ^ key));
			index++;
		} while (index < chars.length);

		displayFormat = new String(chars).intern();
	}
}
