/*
 * Wraps a user object in a Swing tree node marked visible and not yet expanded.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public class FlaggedTreeNode extends DefaultMutableTreeNode
{
	private final boolean visible;
	private boolean expanded = false;


	public FlaggedTreeNode(Object userObject)
	{
		super(userObject);

		visible = true;
	}

}
