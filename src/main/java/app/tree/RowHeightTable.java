/*
 * Extends JTable to remember a uniform row height and to flag when the height of any single row
 * was changed.
 */
package app.tree;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table that maintains its row heights
 */

public class RowHeightTable extends JTable {

  private int rowHeight;
  private boolean rowHeightChanged;
  public RowHeightTable(TableModel model) {
    super(model);
    rowHeightChanged = false;
    rowHeight = this.getRowHeight();
  }

  public void applyRowHeight(int rh) {
    rowHeight = rh;
    setRowHeight(rowHeight);
  }

  /**
   * Row r is resized only when its height differs, so repeated calls with the same value leave the
   * flag untouched.
   */
  void updateRowHeight(int r, int rh2) {
    int rh = getRowHeight(r);
    if(rh2 != rh) {
      setRowHeight(r,
                   rh2);
      rowHeightChanged = true;
    }
  }

  /**
   * Clears the flag as it reports it, so each change is reported once.
   */
  public boolean takeRowHeightChanged() {
    if(rowHeightChanged) {
      rowHeightChanged = false;
      return true;
    }
    return false;
  }

}
