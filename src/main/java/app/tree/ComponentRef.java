/*
 * Ties a cell's asset to a placeholder position. Owner node, symbol and node come from the
 * placeholder and its column, while the asset is read once from the cell when the object is built.
 */
package app.tree;

public class ComponentRef {
	private final PlaceholderNodeB placeholder;
	private final Cell3 cell;
	private final Asset asset;

	/**
	 * cell must be non-null, since getAsset is called on it here.
	 */
	public ComponentRef(PlaceholderNodeB placeholder, Cell3 cell) {
		this.placeholder = placeholder;
		this.cell = cell;
		this.asset = cell.getAsset();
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

	/**
	 * Returns the asset captured at construction, not a new cell.getAsset() call.
	 */
	public Asset getAsset() {
		return asset;
	}

	@Override
	public String toString() {
		return asset.toString();
	}

	public Cell3 getCell() {
		return cell;
	}
}
