/*
 * Computes positions next to a node as a parent plus an index, returning null when no such
 * position exists. The previous and next methods stay inside the parent when they can. Otherwise
 * they move to the end of the parent's previous sibling or the start of its next sibling. The
 * other two methods step one level up, or use the node's own previous sibling.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeNavigator2
{
	// Always select previous location in tree - child or sibling before leaf 

	public static TreeLocation getPreviousLocation(DefaultMutableTreeNode currLeaf)
	{
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) currLeaf.getParent();
		if (parentNode == null)
			return null;		

		// If the node is at index 0 and the parent's previous sibling has 3 children, the result
		// is that sibling at index 3, one past its last child.
		int currIndex = parentNode.getIndex(currLeaf);
		if (currIndex > 0)
			// can select previous sibling within parent:
			return new TreeLocation(parentNode, currIndex - 1, null);
		else 
		{
			// select the position after the last child of previousSibling:
			DefaultMutableTreeNode previousSibling = parentNode.getPreviousSibling();
			if (previousSibling == null)
				return null;
			
			int newIndex = previousSibling.getChildCount();
			return new TreeLocation(previousSibling, newIndex, null);
		}
	}
	
	public static TreeLocation getNextLocation(DefaultMutableTreeNode currLeaf)
	{
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) currLeaf.getParent();
		if (parentNode == null)
			return null;		

		int currIndex = parentNode.getIndex(currLeaf);
		// For the last of 4 children, index 3 is not below 3. The result is then index 0 of the
		// parent's next sibling, even when that sibling has no children.
		if (currIndex < (parentNode.getChildCount() - 1))
			// can select next sibling within parent:
			return new TreeLocation(parentNode, currIndex + 1, null);
		else 
		{
			// select first child of nextSibling:
			DefaultMutableTreeNode nextSibling = parentNode.getNextSibling();
			if (nextSibling == null)
				return null;
			else
				return new TreeLocation(nextSibling, 0, null);
		}
	}

	public static TreeLocation getParentNextLocation(DefaultMutableTreeNode currLeaf)
	{
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) currLeaf.getParent();
		if (parentNode == null)
			return null;		

		DefaultMutableTreeNode parentParent = (DefaultMutableTreeNode) parentNode.getParent();
		if (parentParent == null)
			return null;

		// The position is one past the parent, so it equals parentParent's child count when the
		// parent is its last child.
		int currIndex = parentParent.getIndex(parentNode);
		return new TreeLocation(parentParent, currIndex + 1, null);
	}

	public static TreeLocation previousSiblingEnd(DefaultMutableTreeNode currLeaf)
	{
		DefaultMutableTreeNode previousSibling = currLeaf.getPreviousSibling();
		if (previousSibling == null)
			return null;

		int endIndex = previousSibling.getChildCount();
		return new TreeLocation(previousSibling, endIndex, null);
	}
	
	
	
}
