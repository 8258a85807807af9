/*
 * Ties a cell's abstract item to a placeholder position. Owner node, symbol and node come from the
 * placeholder, and the value is read once from the cell when the object is built.
 */
package app.tree;

public class MatchRef {
	private final PlaceholderNodeB placeholder;
	private final Cell3 cell;
	private final AbstractItem value;

	/**
	 * cell must be non-null, since getAbstractItem is called on it here.
	 */
	MatchRef(PlaceholderNodeB placeholder, Cell3 cell) {
		this.placeholder = placeholder;
		this.cell = cell;
		this.value = cell.getAbstractItem();
	}

	public TreeNode6 getOwnerNode() {
		return placeholder.getOwnerNode();
	}

	public SymbolEntry getSymbol() {
		return placeholder.getSymbol();
	}

	public TreeNode6 getNode() {
		return placeholder.getNode();
	}

	public AbstractItem getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString();
	}

	public Cell3 getCell() {
		return cell;
	}
}
