/*
 * Declares the row-access contract that concrete table models must supply: nodes by row index, the
 * node list, the root evaluator, the rows element and reload.
 */
package app.tree;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractRowModel extends AbstractTableModel {
	public abstract TreeNode4 getNode(int row);

	public abstract Object valueAt(int trail);

	public abstract BaseEvaluator getRoot();

	abstract Element getRows();

	public abstract void reload();

	public abstract List<TreeNode4> getNodes();
}
