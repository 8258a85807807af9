package app.tree;

/**
 * TableCellAccessor reads and writes the cell values used by the clipboard
 * logic, so the copy and paste code does not depend on a particular table.
 *
 * @see TableClipboard 
 */
public interface TableCellAccessor {

  /**
   * Retrieves the object at the specified coordinates.
   * @param rowIndex the row index in the data model
   * @param colIndex the column index in the data model
   * @return the value at the cell
   */
  Object getValue(int rowIndex, int colIndex);

  /**
   * Updates the object at the specified coordinates.
   * @param value the new value
   * @param rowIndex the row index in the data model
   * @param colIndex the column index in the data model
   */
  void setValue(Object value, int rowIndex, int colIndex);
}
