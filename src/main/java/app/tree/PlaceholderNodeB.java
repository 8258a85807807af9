/*
 * Places a TreeNode6 under an ItemColumnRef. Owner node and symbol are read from the column on
 * each call, so all placeholders of one column share them.
 */
package app.tree;

public class PlaceholderNodeB {
	private final TreeNode6 node;
	private final ItemColumnRef column;

	public PlaceholderNodeB(ItemColumnRef column, TreeNode6 node) {
		this.column = column;
		this.node = node;
	}

	public ItemColumnRef getColumn() {
		return column;
	}

	public TreeNode6 getOwnerNode() {
		return column.getNode();
	}

	public SymbolEntry getSymbol() {
		return column.getSymbol();
	}

	public TreeNode6 getNode() {
		return node;
	}

	@Override
	public String toString() {
		return node.toString();
	}
}
