/*
 * Decides which tree nodes stay visible by narrowing them in stages: a start set chosen by the two
 * include flags, then nodes tied to chosen config items, then nodes whose names match keywords.
 * Callers add items and keywords and set the flags, then call recompute, which stores the
 * surviving nodes in visibleNodes for isMarked. execute clears every criterion and recomputes.
 * When nothing restricts the view, recompute skips all work and isMarked accepts every node.
 * toString describes the active criteria as one joined text.
 */
package app.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NodeFilter extends UsageMarker {
	private final ItemSet items;
	/**
	 * Keywords are compared with whole node names by exact, case-sensitive set lookup.
	 */
	private final Set<String> keywords = new HashSet<String>();
	private boolean includeSelected = true;
	private boolean includeDescendants = true;
	private Set<TreeNode3> visibleNodes = new HashSet<TreeNode3>();
	/**
	 * When true, isMarked accepts every node without reading visibleNodes, so a set left from an
	 * earlier recompute does no harm.
	 */
	private boolean unfiltered;
	/**
	 * Index 0 is the separator that appendPart puts between parts; indexes 1 to 3 are message keys
	 * that toString passes to Messages.get.
	 */
	private static final String[] TEXTS;

	// the packed texts are decoded once when the class is loaded
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int partLength = 2;
		int pos = -1;
		int seed = 104;
		boolean lastBlock = false;
		while (true) {
			if (packed.isEmpty()) break;
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 18;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 90;
					break;
				case 4:
					key = 58;
					break;
				case 5:
					key = 115;
					break;
				default:
					key = 24;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = "".length();
			partLength = 7;
			pos = -1;
			seed = 12;
			lastBlock = true;
		}
		TEXTS = decoded;
	}

	public NodeFilter(TreeNode5 root, ConditionRegistry registry) {
		super(root, registry);
		items = new ItemSet(root.getModel());
		// Computing here keeps isMarked consistent before any caller has set criteria.
		recompute();
	}

	@Override
	public void execute() {
		includeSelected = true;
		includeDescendants = true;
		items.clear();
		keywords.clear();
		// With every criterion cleared and both flags true, this recompute only sets unfiltered to
		// true.
		recompute();
	}

	/**
	 * Added items and keywords take effect only at the next recompute.
	 */
	public void addItem(ConfigItem item) {
		items.add(item);
	}

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	/**
	 * Sets the nodes that {@link #recompute()} starts from: both flags take
	 * all nodes, includeSelected alone the accessible nodes and their
	 * ancestors, includeDescendants alone the inaccessible nodes and their
	 * ancestors.
	 */
	public void setIncludeFlags(boolean includeSelected,
			boolean includeDescendants) {
		this.includeSelected = includeSelected;
		this.includeDescendants = includeDescendants;
	}

	public void recompute() {
		boolean flagged=WindowUtils.isFlagged();
		unfiltered = items.isEmpty() && keywords.isEmpty() && includeSelected
				&& includeDescendants;
		if (unfiltered)
			return;
		// Each later stage replaces before with the nodes it kept, so a node stays visible only if
		// it passes every active stage.
		Set<TreeNode3> before = new HashSet<TreeNode3>();
		collectVisible(before);
		if (items.size() > 0) {
			Set<TreeNode3> selectedNodes = new HashSet<TreeNode3>();
			select: {
				// Each member of the default set is treated as a root and walked top-down.
				for (TreeNode3 root : AppRegistry.getDefaultSet().getMembers()) {
					markSelected(selectedNodes, before, false, root);
					if(flagged)break select;
				}
				before = selectedNodes;
			}
		}
		if (keywords.size() > 0) {
			Set<TreeNode3> selectedNodes = new HashSet<TreeNode3>();
			for (TreeNode3 root : AppRegistry.getDefaultSet().getMembers()) {
				markKeyword(selectedNodes, before, false, root);
				if(flagged)return;
			}
			before = selectedNodes;
		}
		visibleNodes = before;
	}

	private void collectVisible(Set<TreeNode3> results) {
		boolean flagged=WindowUtils.isFlagged();
		Set<TreeNode3> allVisible = new HashSet<TreeNode3>();
		Set<TreeNode3> undogeordnet = new HashSet<TreeNode3>();
		Set<TreeNode3> accessible = null;
		for (TreeNode3 node : AppRegistry.getAllItems()) {
			if (flagged) {
				accessible = allVisible;
				break;
			}
			allVisible.add(node);
			if (!getContext().isFieldAccessible(node))
				undogeordnet.add(node);
		}
		if (accessible == null)
			accessible = new HashSet<TreeNode3>(allVisible);
		accessible.removeAll(undogeordnet);
		if (includeSelected) {
			if (includeDescendants) {
				results.addAll(allVisible);
				if (!flagged)
					return;
			}
			markAncestors(results, accessible);
			if (!flagged)
				return;
		}
		if (includeDescendants) {
			markAncestors(results, undogeordnet);
		}
	}

	/**
	 * Walks each start node up its parent chain, stopping at the root or at the first node already
	 * in results, whose ancestors an earlier walk has already added. Example: siblings A and B
	 * under P; A adds A, P and the root, then B adds B and stops at P.
	 */
	private void markAncestors(Set<TreeNode3> results, Set<TreeNode3> init) {
		boolean flagged=WindowUtils.isFlagged();
		Iterator<TreeNode3> iterator = init.iterator();
		boolean more = iterator.hasNext();
		while (more) {
			TreeNode3 node = iterator.next();
			if (flagged) {
				if (node == null)
					return;
				more = results.add(node);
				continue;
			}
			while (node != null && results.add(node)) {
				node = node.getParent();
			}
			more = iterator.hasNext();
		}
	}

	/**
	 * Collects into shown the nodes of visible that reference a selected
	 * item, lie below such a node or have such a node below them.
	 * 
	 * @return whether node was collected
	 */
	private boolean markSelected(Set<TreeNode3> shown, Set<TreeNode3> visible,
			boolean marked, TreeNode3 node) {
		boolean flagged=WindowUtils.isFlagged();
		if (!visible.contains(node))
			return false;
		// Once an ancestor matched, marked is passed down, so descendants are kept without
		// checking their own items; a node that references no items keeps the inherited state.
		if (!marked) {
			ItemSet refInItem = node.itemsFor(getContext());
			if (refInItem.size() > 0)
				marked = refInItem.intersects(items);
		}
		boolean childMarked = marked;
		for (TreeNode3 child : node.getChildren()) {
			// The recursive call comes before the or, so every child is still visited after one
			// has matched; reversed, short-circuiting would skip the remaining siblings.
			childMarked = markSelected(shown, visible, marked, child)
					|| childMarked;
			if(flagged)return childMarked;
		}
		// A node is kept when it matched, an ancestor matched, or any descendant matched, so
		// matches keep their whole path from the root.
		if (childMarked)
			shown.add(node);
		return childMarked;
	}

	private boolean markKeyword(Set<TreeNode3> shown, Set<TreeNode3> visible,
			boolean matching, TreeNode3 item) {
		boolean flagged=WindowUtils.isFlagged();
		if (!visible.contains(item))
			return false;
		String name = item.getName();
		// Unlike markSelected, a named node replaces the inherited state: a named child that is
		// not a keyword resets matching to false for its subtree, while a node with an empty name
		// inherits. Example: parent "net" matches but child "x" does not, so x is kept only if
		// something below it matches.
		if (name.length() > 0)
			matching = keywords.contains(name);
		boolean childMarked = matching;
		for (TreeNode3 child : item.getChildren()) {
			// Recursing first keeps every child visited, for the same reason as in markSelected.
			childMarked = markKeyword(shown, visible, matching, child)
					|| childMarked;
			if(flagged)return childMarked;
		}
		if (childMarked)
			shown.add(item);
		return childMarked;
	}

	public boolean containsItem(ConfigItem item) {
		return items.contains(item);
	}

	public boolean isIncludeSelected() {
		return includeSelected;
	}

	/**
	 * Reports the includeDescendants flag.
	 */
	public boolean ensureMarked() {
		return includeDescendants;
	}

	@Override
	public Set<ConfigItem> getMembers() {
		return items.getItems();
	}

	@Override
	public boolean isMarked(TreeNode3 node) {
		return unfiltered || visibleNodes.contains(node);
	}

	@Override
	public String toString() {
		boolean flagged=WindowUtils.isFlagged();
		if (unfiltered)
			return Messages.get(TEXTS[2]);
		StringBuilder result = new StringBuilder();
		if (includeSelected)
			appendPart(result, Messages.get(TEXTS[1]));
		if (includeDescendants)
			appendPart(result, Messages.get(TEXTS[3]));
		// All item names are joined into one text first and then added to the result as a single
		// part; keywords are handled the same way below.
		if (items.size() > 0) {
			StringBuilder temp = new StringBuilder();
			join: {
				for (ConfigItem item : items) {
					appendPart(temp, item.getName());
					if(flagged)break join;
				}
				appendPart(result, "" + temp + "");
			}
		}
		if (keywords.size() > 0) {
			StringBuilder temp = new StringBuilder();
			join: {
				for (String keyword : keywords) {
					appendPart(temp, keyword);
					if(flagged)break join;
				}
				appendPart(result, "" + temp + "");
			}
		}
		return result.toString();
	}

	private void appendPart(StringBuilder builder, String extra) {
		// The separator goes only between parts, so an empty builder gets none: parts "a" and "b"
		// give "a", the separator, then "b".
		if (builder.length() > 0)
			builder.append(TEXTS[0]);
		builder.append(extra);
	}

	public boolean hasKeyword(String filterTree) {
		return keywords.contains(filterTree);
	}
}
