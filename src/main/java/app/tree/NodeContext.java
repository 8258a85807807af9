/*
 * Bundles an owner, a node and a listener, and takes the node's height once at construction so
 * that later size reads never recompute it.
 */
package app.tree;

/**
 * Holds a node together with its owner, listener and the node's height.
 */
class NodeContext
{
	private final Score owner;
	private final TreeNode3 node;
	private final TreeNode5 listener;
	private final int size;

	NodeContext(Score owner, TreeNode3 node, TreeNode5 listener)
	{
		this.owner = owner;
		this.node = node;
		this.listener = listener;
		// The height is computed only here, so if the node changes afterwards getSize still
		// returns this earlier value.
		this.size = node.computeHeight();
	}

	/**
	 * The accessors are static and take the context as an argument, so passing null throws
	 * NullPointerException.
	 */
	static TreeNode5 getListener(NodeContext context)
	{
		return context.listener;
	}

	static Score getOwner(NodeContext context)
	{
		return context.owner;
	}

	static TreeNode3 getNode(NodeContext context)
	{
		return context.node;
	}

	static int getSize(NodeContext context)
	{
		return context.size;
	}
}
