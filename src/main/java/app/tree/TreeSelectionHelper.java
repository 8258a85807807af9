/*
 * Collapses and selects rows of a JTree whose DefaultMutableTreeNode user objects are app nodes.
 * Each entry point starts at the given rows, or at the model root when none are given, and walks
 * the node hierarchy recursively to gather TreePaths before collapsing or selecting any of them.
 * Collapsing by mode dispatches through collectByMode, whose strategies either stop at a node or
 * recurse via collectDescendants. Selection first gathers related TreeNode3 targets from group
 * nodes' registries, then scans the whole tree from the root for paths that hold or link to those
 * targets.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeSelectionHelper
{
	/**
	 * mode picks the stopping rule: 1 stops at nodes with no container children, 2 at nodes with
	 * neither container nor leaf children, and 3 at TreeNode3 items or Node2 items with a view.
	 * Any other mode collapses nothing.
	 */
	public static void collapseRows(Workspace w, final int mode, RowSelectTree2 tree, int[] rows)
	{
		if (rows == null || rows.length == 0)
		{
			TreeModel model = tree.getModel();
			collapseBranch(w, tree, mode, new TreePath(model.getRoot()));

			return;
		}
		for (int row : rows)
		{
			TreePath path = tree.getPathForRow(row);
			collapseBranch(w, tree, mode, path);
		}
	}

	private static void collapseBranch(Workspace w, JTree tree, final int mode, TreePath start)
	{
		// The walk follows the model's children rather than visible rows, so branches that are
		// already collapsed are still searched.
		final List<TreePath> paths = new ArrayList<>();

		collectByMode(w, paths, mode, start);
		for (TreePath path : paths)
		{
			tree.collapsePath(path);
		}
	}

	private static void collectByMode(Workspace w, final List<TreePath> paths, final int mode, TreePath path)
	{
		// These are separate ifs, but mode holds a single value, so at most one strategy runs.
		if (mode == 1)
		{
			collectByCount(w, paths, mode, path);
		}
		if (mode == 2)
		{
			collectByFlags(w, paths, mode, path);
		}
		if (mode == 3)
		{
			collectByType(w, paths, mode, path);
		}
	}

	private static void collectByCount(Workspace w, final List<TreePath> paths, final int mode, TreePath path)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		int[] counts = countChildFlags(node);

		// A node with any container child is not collapsed itself; its children are tested
		// instead, so collapsing lands on the deepest nodes that lack container children.
		if (counts[0] > 0)
		{
			collectDescendants(w, paths, mode, path);
		}
		else
		{
			paths.add(path);
		}
	}

	private static void collectByFlags(Workspace w, final List<TreePath> paths,
		final int mode, TreePath path)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		int[] counts = countChildFlags(node);

		if (counts[0] > 0 ||
			counts[1] > 0)
		{
			collectDescendants(w, paths, mode, path);
		}
		else
		{
			paths.add(path);
		}
	}

	private static void collectByType(Workspace w, final List<TreePath> paths, final int mode, TreePath path)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		Object userObj = node.getUserObject();

		// Stops at the first TreeNode3 or viewed Node2 on each branch, so matches nested below it
		// are not collected separately.
		if (userObj instanceof TreeNode3)
		{
			paths.add(path);
		}
		else if (userObj instanceof Node2 && ((Node2) userObj).getNodeView() != null)
		{
			paths.add(path);
		}
		else
		{
			collectDescendants(w, paths, mode, path);
		}
	}

	private static void collectDescendants(Workspace w, final List<TreePath> paths,
		final int mode, TreePath path)
	{
		DefaultMutableTreeNode form = (DefaultMutableTreeNode) path.getLastPathComponent();

		for (Enumeration<?> e = form.children(); e.hasMoreElements();)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
			collectByMode(w, paths, mode, path.pathByAddingChild(child));
		}
	}

	private static int[] countChildFlags(DefaultMutableTreeNode node)
	{
		// flags[0] counts container children and flags[1] leaf children, and one child may count
		// in both. A child whose user object is not a Node2 is skipped by the outer catch, and a
		// check that throws skips the rest of that child; for example, a container, a leaf and a
		// String child give {1, 1}.
		int[] flags = new int[2];

		for (Enumeration<?> e = node.children(); e.hasMoreElements();)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
			Object obj = child.getUserObject();

			try
			{
				Node2 cell = (Node2) obj;

				try
				{
					if (cell.isContainer())
					{
						flags[0]++;
					}
				}
				catch (Exception ex)
				{
					throw passThrough(ex);
				}
				try
				{
					if (cell.isLeafNode())
					{
						flags[1]++;
					}
				}
				catch (Exception ex)
				{
					throw passThrough(ex);
				}
			}
			catch (Exception e2)
			{
				continue;
			}
		}
		return flags;
	}

	static void selectRowsWithRelated(Workspace w, RowSelectTree2 tree, int [] rows)
	{
		TreeModel model = tree.getModel();
		TreePath root = new TreePath(model.getRoot());
		Set<TreeNode3> selected = new HashSet<>();

		// Without rows, related targets are gathered from the whole tree. The match scan always
		// starts at the root, so selections may land outside the given rows.
		if (rows == null || rows.length == 0)
		{
			collectSelected(selected, root);
			applySelection(w, tree, root, selected);

			return;
		}
		for (int row : rows)
		{
			TreePath path = tree.getPathForRow(row);

			collectSelected(selected, path);
		}
		applySelection(w, tree, root, selected);
	}

	static void selectRelated(Workspace w, RowSelectTree2 tree, Node2 selected)
	{
		if (selected == null)
		{
			return;
		}
		// Only an exact GroupNode2 proceeds; subclasses and other node types return without
		// touching the selection.
		if (selected.getClass() == GroupNode2.class) {}

		else
		{
			return;
		}
		TreeModel model = tree.getModel();
		TreePath root = new TreePath(model.getRoot());
		Set<TreeNode3> targets = new HashSet<>();
		GroupNode2 node = selected.getDelegate();

		collectRelated(targets, node);
		applySelection(w, tree, root, targets);
	}

	private static void applySelection(Workspace w, RowSelectTree2 tree, TreePath root,
		Set<TreeNode3> selectedNodes)
	{
		List<TreePath> paths = new ArrayList<>();

		collectMatchingPaths(w, paths, selectedNodes, root);
		// The old selection is dropped even when no path matches, which leaves nothing selected.
		tree.clearSelection();
		for (TreePath path : paths)
		{
			// Each match is collapsed and then added, so every match from this call stays selected
			// together.
			tree.collapsePath(path);
			tree.addSelectionPath(path);
		}
	}

	private static void collectSelected(Set<TreeNode3> selectedNodes, TreePath path)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		Object userObject = node.getUserObject();

		// A Topic contributes each child's group node; a null delegate is ignored by
		// collectRelated.
		if (userObject instanceof Topic)
		{
			Topic form = (Topic) userObject;

			for (Node2 child : form.getChildren())
			{
				GroupNode2 grp = child.getDelegate();

				collectRelated(selectedNodes, grp);
			}
			return;
		}
		// This is an exact class check, so GroupNode2 subclasses add nothing here.
		if (userObject.getClass() == GroupNode2.class)
		{
			GroupNode2 grp = (GroupNode2) userObject;

			collectRelated(selectedNodes, grp);
		}
	}

	private static void collectRelated(Set<TreeNode3> selectedNodes,
		GroupNode2 node)
	{
		if (node == null)
		{
			return;
		}
		Registry reg = node.getRegistry();

		// Targets from the node's registry are merged into the set, so a target reached through
		// several branches counts once; recursion then covers every descendant group node.
		selectedNodes.addAll(reg.getTargets(node));
		for (Node2 child : node.getChildNodes())
		{
			GroupNode2 grp = child.getDelegate();

			collectRelated(selectedNodes, grp);
		}
	}

	/**
	 * Collapses every node whose item the evaluator reports as SOME, within the given rows'
	 * subtrees or, without rows, across the whole tree.
	 */
	static void collapseSome(BaseEvaluator result, RowSelectTree2 tree, int[] rows)
	{
		TreeModel model = tree.getModel();
		TreePath root = new TreePath(model.getRoot());
		List<TreePath> targets = new ArrayList<>();

		if (rows == null || rows.length == 0)
		{
			collectMatching(result, targets, root);
		}
		else
		{
			for (int row : rows)
			{
				TreePath path = tree.getPathForRow(row);

				collectMatching(result, targets, path);
			}
		}
		for (TreePath target : targets)
		{
			tree.collapsePath(target);
		}
	}

	private static void collectMatching(BaseEvaluator result,
		List<TreePath> targets, TreePath start)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) start.getLastPathComponent();
		Object userObject = node.getUserObject();

		if (userObject instanceof TreeItem)
		{
			TreeItem item = (TreeItem) userObject;

			if (result.getStatus(item) == CellState.SOME)
			{
				// The path is rebuilt from the node's own ancestry rather than taken from the
				// walked path.
				targets.add(new TreePath(node.getPath()));
			}
		}
		// Recursion continues below a match, so nested SOME items are collapsed too.
		for (Enumeration<?> e = node.children(); e.hasMoreElements();)
		{
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) e.nextElement();

			collectMatching(result, targets, start.pathByAddingChild(childNode));
		}
	}

	private static void collectMatchingPaths(Workspace w, List<TreePath> paths,
		Set<TreeNode3> selectedNodes, TreePath start)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) start.getLastPathComponent();
		Object userObject = node.getUserObject();

		// A FieldElement matches through the node it links to, not itself; other TreeNode3 objects
		// match directly by set membership.
		if (userObject instanceof FieldElement)
		{
			FieldElement term = (FieldElement) userObject;
			TreeNode3 related = term.getLinkPathParts();

			if (related != null &&
				selectedNodes.contains(related))
			{
				paths.add(start);
			}
		}
		else if (userObject instanceof TreeNode3 && selectedNodes.contains(userObject))
		{
			paths.add(start);
		}
		// A match does not stop the walk, so descendants of a match can be selected too.
		for (Enumeration<?> e = node.children(); e.hasMoreElements();)
		{
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) e.nextElement();

			collectMatchingPaths(w, paths, selectedNodes, start.pathByAddingChild(childNode));
		}
	}

	private static Exception passThrough(Exception ex)
	{
		return ex;
	}
}
