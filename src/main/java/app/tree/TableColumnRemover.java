package app.tree;

import javax.swing.JTable;

/**
 * This class contains a static method used for reducing the number of columns of a table panel.
 */
public class TableColumnRemover {

  /**
   * Hides the column with a given index from the table.
   *
   * @param table target table
   * @param index index of the column within the underlying table model
   */
  public static void removeColumn(JTable table, int index) {
    var viewIndex = table.convertColumnIndexToView(index);
    var column = table.getColumnModel().getColumn(viewIndex);
    table.removeColumn(column);
  }
}
