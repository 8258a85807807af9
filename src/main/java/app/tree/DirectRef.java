/*
 * Holds a fixed link from one TreeNode6 to another that carries an AbstractItem, and the item's
 * text serves as the link's display text.
 */
package app.tree;

public class DirectRef {
	private final TreeNode6 from;
	private final TreeNode6 to;
	private final AbstractItem item;

	public DirectRef(TreeNode6 from, TreeNode6 to, AbstractItem item) {
		this.from = from;
		this.to = to;
		this.item = item;
	}

	public TreeNode6 getFrom() {
		return from;
	}

	public TreeNode6 getTo() {
		return to;
	}

	public AbstractItem getItem() {
		return item;
	}

	@Override
	public String toString() {
		return item.toString();
	}
}
