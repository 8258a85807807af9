/*
 * Immutable pair of a parent node and a child index; an index equal to the child count means after
 * the last child.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeLocation
{ 
	public final DefaultMutableTreeNode node; 
	public final int index;
	
	private TreeLocation(DefaultMutableTreeNode node, int index)
	{
		this.node = node;
		this.index = index;
	}

	TreeLocation(DefaultMutableTreeNode node, int index, SyntheticAccessTag tag)
	{
		this(node, index);
	}
}
