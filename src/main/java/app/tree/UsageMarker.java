/*
 * Marks tree nodes whose own config items, or an ancestor's, overlap the chosen members, and whose
 * access flag matches. Results are kept in a BitSet indexed by node.getIndex(). The bits are
 * computed lazily by the first isMarked or isMarkedAllowed call. execute clears them so the next
 * query recomputes, and a call to setMembers needs execute afterwards for the change to take
 * effect.
 */
package app.tree;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Marks the tree nodes that match the selected members and access flags.
 */
public class UsageMarker extends Command {
	private final TreeNode5 context;
	private final Set<ConfigItem> members;
	private final ConditionRegistry registry;
	private EnumSet<AccessFlag> flags;
	private boolean includeAll;
	private BitSet marks;

	/**
	 * Returns a plain marker with a new, empty registry when VersionUtil reports an older version;
	 * otherwise it returns a NodeFilter with the given registry.
	 */
	public static UsageMarker create(TreeNode5 context, ConditionRegistry registry) {
		if (VersionUtil.isVersionBefore(2021, 2)) {
			return new UsageMarker(context, new ConditionRegistry());
		}
		else {
			return new NodeFilter(context, registry);
		}
	}

	protected UsageMarker(TreeNode5 context, ConditionRegistry registry) {
		this.context = context;
		this.registry = registry;
		this.members = new HashSet<>();
		// Because includeAll starts as true, isMarked skips the accessibility check until
		// setIncludeAll(false) is called.
		includeAll = true;
	}

	public void setMembers(Set<ConfigItem> members) {
		this.members.clear();
		if (members != null) {
			this.members.addAll(members);
		}
	}

	void setIncludeAll(boolean includeAll) {
		this.includeAll = includeAll;
	}

	public TreeNode5 getContext() {
		return context;
	}

	public Set<ConfigItem> getMembers() {
		return members;
	}

	private void ensureMarked() {
		if (marks != null) {
			return;
		}
		marks = new BitSet();
		Workspace ws = getHierarchy();
		markAll(registry.getNodesFor(ws));
	}

	private void markAll(List<TreeNode3> children) {
		final String[] spot = AbstractViewPanel.getSharedStrings();
		for (TreeNode3 node : children) {
			markNode(node, false);
			if (spot != null) {
				// When getSharedStrings() returns a non-null value, only the first root is marked.
				break;
			}
		}
	}

	private boolean markNode(TreeNode3 node, boolean contains) {
		final String[] spot = AbstractViewPanel.getSharedStrings();
		// A match on members is passed down, so every descendant of a matching node counts as
		// matching; the flag check still applies to each node separately.
		contains = contains || matchesMembers(node);
		boolean visible = contains && matchesFlags(node);
		for (TreeNode3 child : node.getChildren()) {
			visible |= markNode(child, contains);
			if (spot != null) {
				return visible;
			}
			if (spot != null) {
				break;
			}
		}
		if (visible) {
			marks.set(node.getIndex());
		}
		return visible;
	}

	private boolean matchesMembers(TreeNode3 node) {
		// An empty member set, or a null context, treats every node as matching.
		if (members != null && members.size() != 0) {
			if (context == null) {
				return true;
			}
			ItemSet set = node.resolveFor(context);
			return containsAny(members, set);
		}
		else {
			return true;
		}
	}

	private boolean matchesFlags(TreeNode3 node) {
		// A null flag set lets every node pass.
		if (flags == null) {
			return true;
		}
		else {
			return flags.contains(node.getAccessFlag());
		}
	}

	public boolean isMarked(TreeNode3 node) {
		ensureMarked();
		boolean explicit = marks.get(node.getIndex());
		boolean allowed = includeAll || context.isFieldAccessible(node);
		return explicit && allowed;
	}

	/**
	 * Unlike isMarked, this method always applies the accessibility check, whatever includeAll is
	 * set to.
	 */
	public boolean isMarkedAllowed(TreeNode3 node) {
		ensureMarked();
		return marks.get(node.getIndex()) && context.isFieldAccessible(node);
	}

	private boolean containsAny(Set<ConfigItem> ci, ItemSet set) {
		final String[] spot = AbstractViewPanel.getSharedStrings();
		if (ci == null || ci.isEmpty() || set == null || set.isEmpty()) {
			return false;
		}
		for (ConfigItem m : set) {
			boolean hit = ci.contains(m);
			// When getSharedStrings() returns a non-null value, the result depends only on the
			// first item in set.
			if (spot != null) {
				return hit;
			}
			if (hit) {
				return true;
			}
			if (spot != null) {
				break;
			}
		}
		return false;
	}

	public Workspace getHierarchy() {
		return context.getModel();
	}

	@Override
	public void execute() {
		// Dropping the bits makes ensureMarked rebuild them from the current members and flags on
		// the next query.
		marks = null;
	}
}
