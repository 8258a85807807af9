/*
 * Implements TableCellAccessor by forwarding model-index reads and writes to the table model
 * captured at construction.
 */
package app.tree;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class TableModelAccessor implements TableCellAccessor{

  private final TableModel model;

  TableModelAccessor(JTable table) {
    this.model = table.getModel();
  }

  public Object getValue(int row, int col) {
    return model.getValueAt(row, col);
  }

  public void setValue(Object value, int row, int col) {
    model.setValueAt(value, row, col);
  }
}
