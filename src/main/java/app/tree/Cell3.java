/*
 * Describes one result cell: its node and root node, several symbols, asset, item and cashflows.
 * Its quantities, ranks and measures are chosen by an attribute-root TreeNode4, and reset() is
 * offered alongside totals and sums.
 */
package app.tree;

public interface Cell3 {
	TreeNode6 getNode();

	TreeNode6 getRootNode();

	SymbolEntry getSymbol();

	Asset getAsset();

	Quantity getQuantity(TreeNode4 attributeRoot);

	Rank getRank(TreeNode4 attributeRoot);

	Quantity getSecondaryQuantity(TreeNode4 attributeRoot);

	void reset();

	Quantity getTotal();

	Item getItem();

	Measure getMeasure(TreeNode4 attributeRoot);

	SymbolEntry getKeySymbol();

	AbstractItem getAbstractItem();

	Quantity getSum();

	SymbolEntry getQualifier();

	Cashflows getCashflows();

	Rank getRankValue();
}
