/*
 * Contract for a table-like source that signals changed data and yields values by index.
 */
package app.tree;

public interface RowSource {
	public void fireTableDataChanged();
	public Object getValue(int i);
}
