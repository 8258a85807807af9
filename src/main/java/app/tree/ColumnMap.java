/*
 * Holds, per CSV column position, the mapped tree columns plus key and value column positions used
 * when importing rows.
 */
package app.tree;

class ColumnMap
{
	final TreeExporter owner;

	TreeNode5[] keys;
	int headerIndex;
	TreeNode5[] extraKeys;
	int valueIndex;

	private final int size;

	ColumnMap(final TreeExporter copier, final int size)
	{
		this.owner = copier;
		this.headerIndex = 0;
		// -1 means no value column was found; applyReference skips reading it then.
		this.valueIndex = -1;
		this.size = size;
		this.keys = new TreeNode5[this.size];
		this.extraKeys = new TreeNode5[this.size];
	}

	int getSize()
	{
		return this.size;
	}
}
