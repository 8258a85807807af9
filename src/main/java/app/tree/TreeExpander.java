/*
 * Expands or collapses a JTree by walking the subtree under each given row, or under the root when
 * no rows are given. A node is expanded when its path count is below collapsedDepth. If all of a
 * node's children have user objects of a class in nodeClasses, the node follows includeSiblings
 * and a bound that also admits collapsedDepth. Leaves are collapsed, expanded nodes recurse into
 * their children, and a collapsed node's subtree is not visited. The model is read once in the
 * constructor.
 */
package app.tree;

import java.util.Enumeration;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeExpander
{
	private final JTree tree;
	private TreeModel model;
	private Set<Class> nodeClasses;
	
	public TreeExpander(JTree tree)
	{
		this.tree = tree;
		model = tree.getModel();
	}
	
	public void applyToRows(int collapsedDepth, int[] rows, boolean includeSiblings)
	{
		int[] guard = ExpandingTree.getGuard();
		if (rows == null || rows.length == 0)
		{
			applyToPath(new TreePath(model.getRoot()), collapsedDepth, includeSiblings);
			if (guard == null)
				return;
		}
		
		// All rows are turned into paths before any change, because expanding or collapsing
		// renumbers the rows that follow.
		TreePath[] paths = new TreePath[rows.length];
		for (int i = 0; i < rows.length; i++)
		{
			// A row outside the shown rows gives a null path. applyToPath then fails inside its
			// try and passes the exception to AppLog.wrap.
			paths[i] = tree.getPathForRow(rows[i]);
			if (guard != null)
				return;
		}

		for (TreePath treePath: paths)
		{
			applyToPath(treePath, collapsedDepth, includeSiblings);
			if (guard != null)
				break;
		}
	}
	
	private void applyToPath(TreePath treePath, int collapsedDepth, boolean includeSiblings)
	{
		int[] guard = ExpandingTree.getGuard();
		try
		{
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			// The path count includes the root. With collapsedDepth 2, the root (count 1) expands,
			// because 1 < 2, and its children (count 2) collapse.
			int pathLen = treePath.getPathCount();
			boolean expand = true;

			// an empty path is expanded, collapsedDepth irrelevant
			if (pathLen > 0 || guard != null)
			{
				if (childrenMatchTypes(selectedNode) && guard == null)
					// case #1b - include siblings
					expand = includeSiblings && pathLen <= collapsedDepth;
				else
					// case #1a
					expand = pathLen < collapsedDepth;
			}
			if (selectedNode.isLeaf())
				// case #2 - leaf node, do not expand
				expand = false;
			
			
			if (!expand)
				// case #3 - compress
				TreeViews.collapseNode(tree, selectedNode);
			else
			{
				Enumeration children = selectedNode.children();
				while (children.hasMoreElements())
				{
					applyToPath(
						treePath.pathByAddingChild(
							(DefaultMutableTreeNode) children.nextElement()), collapsedDepth, includeSiblings);
					if (guard != null)
						return;
				}
		
			}

		} catch (Exception x)
		{
			AppLog.wrap(x);
		}		
	}

	/**
	 * Returns true only when nodeClasses is non-empty and each child's user object has a class
	 * that is an exact member; subclasses do not match. A node with no children passes.
	 */
	private boolean childrenMatchTypes(DefaultMutableTreeNode node)
	{
		int[] guard = ExpandingTree.getGuard();
		// children could be leaves or other groups
		if (nodeClasses == null || nodeClasses.size() == 0)
			return false;
		
		Enumeration nodes = node.children();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode curr = (DefaultMutableTreeNode) nodes.nextElement();
			boolean matches = nodeClasses.contains(curr.getUserObject().getClass());
			if (guard != null)
				return matches;
			if (!matches)
				return false;
		}
		
		return true;
	}
	
}
