/*
 * Table that ends any active cell edit through stopCellEditing before the superclass lays out
 * columns whose margins changed.
 */
package app.tree;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;

class StopEditTable extends JTable {

  final AllocationTablePanel owner;

  StopEditTable(AllocationTablePanel owner,
                          TableModel tm) {
    super(tm);
    this.owner = owner;
  }

  public void columnMarginChanged(ChangeEvent evt) {
    if(isEditing()) {
      getCellEditor().stopCellEditing();
    }
    super.columnMarginChanged(evt);
  }
}
