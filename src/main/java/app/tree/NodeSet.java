/*
 * Keeps two lazily created lists: group nodes added through addNode, and member nodes added
 * through addMember or addMembers. Neither list exists until its first addition.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A NodeSet is a mutable collection of tree nodes.
 */
public class NodeSet
{
	public static final NodeSet EMPTY = new NodeSet(null, null);

	private List<GroupNode2> childNodes;
	private final GroupNode2 parent;
	private final GroupNode2 child;
	private List<TreeNode3> members;

	NodeSet(GroupNode2 i, GroupNode2 o)
	{
		parent = i;
		child = o;
	}

	public void addNode(GroupNode2 node)
	{
		if (childNodes == null)
		{
			childNodes = new ArrayList<>();
		}
		childNodes.add(node);
	}

	public void clear()
	{
		// Drops only the member list; group nodes added through addNode stay.
		members = null;
	}

	public List<TreeNode3> getMembers()
	{
		if (members == null)
		{
			// Once members exist, callers get the live list; before that they get an immutable
			// empty list, so adding to the result only works after a first addMember.
			return Collections.emptyList();
		}
		return members;
	}

	public void addMember(TreeNode3 node)
	{
		if (members == null)
		{
			members = new ArrayList<>();
		}
		members.add(node);
	}

	public void addMembers(Collection<TreeNode3> nodes)
	{
		// A null or empty collection is ignored, so it never causes the list to be created.
		if (nodes == null ||
			nodes.isEmpty())
		{
			return;
		}
		if (members == null)
		{
			members = new ArrayList<>();
		}
		members.addAll(nodes);
	}
}
