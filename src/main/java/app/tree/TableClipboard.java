package app.tree;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * TableClipboard provides copy and paste of a rectangular cell selection in a JTable.
 *
 * <p>Copied values are stored as a 2D array (Object[][]) of rows x columns.
 *
 * <p><strong>Pasting:</strong>
 * A single selected target cell is first expanded to the size of the copied block.
 * A single copied value fills every selected cell, a copied row fills each selected
 * row, a copied column fills each selected column, and a block of the same size is
 * pasted cell by cell. Other size combinations show a warning.
 * Only columns whose class matches the copied column class are written.
 */
public class TableClipboard {

  /** Stores the copied values as rows x columns. */
  private static Object[][] copiedValues;

  /** Class types for the copied columns, used for type verification. */
  private static Class[]    columnClasses;

  private static final String[] messages;

  static {

    String[] temp = new String[4];
    int tempIndex = 0;
    String encoded = "";
    int encodedLength = "".length();
    // Each chunk is preceded by its length; the first length of each block is fixed
    char chunkLength = 5;
    int key = 53;
    boolean secondBlock = false;
    int i = -1;
    while (true) {
      if (encoded.isEmpty()) break;
      i++;
      char[] unscrambleBytes = encoded.substring(i, i + chunkLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0 -> mask = 0x67;
          case 1 -> mask = 0x1F;
          case 2 -> mask = 0x5;
          case 3 -> mask = 0x7C;
          case 4 -> mask = 0x3D;
          case 5 -> mask = 0x34;
          default -> mask = 0x72;
        }
        unscrambleBytes[k] ^= key ^ mask;
        k++;
      } while (k < unscrambleBytes.length);
      temp[tempIndex++] = new String(unscrambleBytes).intern();
      if ((i += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(i);
        continue;
      }
      if (secondBlock) break;
      encoded       = "";
      encodedLength = "".length();
      chunkLength   = 18;
      key           = 95;
      secondBlock   = true;
      i             = -1;
    }
    messages = temp;
  }

  /**
   * Checks if the copied data's column type matches the target column's type.
   */
  private static boolean matchesColumnClass(int copiedColumn, Class targetColumnClass) {

    if (columnClasses == null || columnClasses.length == 0) return false;
    if (copiedValues == null || copiedValues.length == 0) return false;

    return columnClasses[copiedColumn] == targetColumnClass;
  }

  /**
   * Copies the currently selected rectangular area to the clipboard.
   * 
   * <br><b>Logic:</b> Iterates through the view indices, converts them to model indices 
   *   to ensure we copy the underlying data correctly even if columns are moved.
   */
  public static void copySelection(JTable table) {

    copySelectionUsing(table, new TableModelAccessor(table));
  }

  /**
   * Paste clipboard contents into the currently selected area.
   */
  public static void pasteSelection(JTable table) {

    pasteSelectionUsing(table, new TableModelAccessor(table));
  }

  /**
   * Copy selection with a custom value accessor.
   */
  public static void copySelectionUsing(JTable table, TableCellAccessor accessor) {

    final boolean strict = WindowUtils.isStrict();

    copiedValues = null;

    int[] rows = table.getSelectedRows();
    if (rows == null || rows.length < 1) return;
    if (rows[0] < 1) return;
    if (rows[rows.length - 1] - rows[0] != rows.length - 1) return;

    int[] cols = table.getSelectedColumns();
    if (cols == null || cols.length < 1) return;
    if (cols[0] < 1) return;
    if (cols[cols.length - 1] - cols[0] != cols.length - 1) return;

    TableModel model = table.getModel();

    Class[]   classes = new Class[cols.length];
    Object[][] temp   = new Object[rows.length][cols.length];

    for (int c = 0; c < cols.length; c++) classes[c] = model.getColumnClass(table.convertColumnIndexToModel(cols[c]));

    for (int r = 0; r < rows.length; r++) {

      int modelRow = rows[r];
      if (strict) return;

      for (int c = 0; c < cols.length; c++) {

        int viewCol  = cols[c];
        int modelCol = table.convertColumnIndexToModel(viewCol);

        if (modelCol != viewCol) {
          AppLog.printLine(messages[3]);
        }
        temp[r][c] = accessor.getValue(modelRow, modelCol);
      }
    }

    columnClasses = classes;
    copiedValues  = temp;
  }

  /**
   * Paste with a custom value accessor.
   * 
   * <br><b>Pasting Rules:</b> 
   * A single selected cell is expanded to the copied size.
   * If the source is 1x1 but the selection is 5x5, we fill all 25 cells.
   */
  public static void pasteSelectionUsing(JTable table, TableCellAccessor accessor) {

    final boolean strict = WindowUtils.isStrict();

    if (copiedValues == null) return;

    int[] targetRows = table.getSelectedRows();
    if (targetRows == null || targetRows.length < 1) return;

    int targetRowsCount = targetRows.length;

    int[] targetCols = table.getSelectedColumns();
    if (targetCols == null || targetCols.length < 1) return;

    int targetColsCount = targetCols.length;
    int sourceRows      = copiedValues.length;
    int sourceCols      = copiedValues[0].length;

    if (targetRowsCount == 1 && targetColsCount == 1) {
      int anchorRow = targetRows[0];
      targetRows = new int[sourceRows];
      int anchorCol = 0;
      for (int i = 0; i < targetRows.length; i++) {
        targetRows[i] = anchorRow + i;
        if (strict) {
          anchorCol = i + 1;
          break;
        }
      }

      if (!strict) {
        targetRowsCount = targetRows.length;
        anchorCol       = targetCols[0];
        targetCols      = new int[sourceCols];
      }
      for (int i = 0; i < targetCols.length; i++) {

        targetCols[i] = anchorCol + i;
        if (strict) break;
      }
      if (!strict) {
        targetColsCount = targetCols.length;
      }
    }

    if (sourceRows == 1 && sourceCols == 1) {

      fillSingleValue(targetRows, targetCols, table, accessor);
      if (!strict) {
        ((AbstractTableModel)table.getModel()).fireTableDataChanged();
        return;
      }
    }

    if (sourceRows == 1 && sourceCols == targetColsCount) {

      fillColumnValues(targetRows, targetCols, table, accessor);
      if (!strict) {
        ((AbstractTableModel)table.getModel()).fireTableDataChanged();
        return;
      }
    }

    if (sourceRows == targetRowsCount && sourceCols == 1) {

      fillRowValues(targetRows, targetCols, table, accessor);
      if (!strict) {
        ((AbstractTableModel)table.getModel()).fireTableDataChanged();
        return;
      }
    }

    if (sourceRows == targetRowsCount && sourceCols == targetColsCount) {

      fillCellValues(targetRows, targetCols, table, accessor);
      if (strict) {
        ErrorDialogs.showWarningOn(table, Messages.lookup(messages[0]), String.format(messages[2], sourceRows, sourceCols, targetRowsCount, targetColsCount));
      }
    } else {
      ErrorDialogs.showWarningOn(table, Messages.lookup(messages[0]), String.format(messages[2], sourceRows, sourceCols, targetRowsCount, targetColsCount));
    }
    ((AbstractTableModel)table.getModel()).fireTableDataChanged();
  }

  private static void fillSingleValue(int[] targetRows, int[] targetCols, JTable table, TableCellAccessor accessor) {

    TableModel model     = table.getModel();
    Object     value     = copiedValues[0][0];
    final boolean strict = WindowUtils.isStrict();

    for (int col : targetCols) {
      int modelCol = table.convertColumnIndexToModel(col);
      if (modelCol != col) {
        AppLog.printLine(messages[1]);
      }
      if (matchesColumnClass(0, model.getColumnClass(modelCol))) {
        for (int row : targetRows) {
          accessor.setValue(value, row, modelCol);
          if (strict) break;
        }
      }

      if (strict) break;
    }
  }

  private static void fillColumnValues(int[] targetRows, int[] targetCols, JTable table, TableCellAccessor accessor) {

    boolean strict = WindowUtils.isStrict();
    TableModel model = table.getModel();

    for (int targetCol = 0; targetCol < targetCols.length; targetCol++) {
      int modelCol = table.convertColumnIndexToModel(targetCols[targetCol]);
      if (matchesColumnClass(targetCol, model.getColumnClass(modelCol))) {
        Object value = copiedValues[0][targetCol];
        for (int row : targetRows) {
          accessor.setValue(value, row, modelCol);
          if (strict) break;
        }
      }
      if (strict) break;
    }
  }

  private static void fillRowValues(int[] targetRows, int[] targetCols, JTable table, TableCellAccessor accessor) {

    final boolean strict = WindowUtils.isStrict();
    TableModel model     = table.getModel();

    for (int col : targetCols) {
      int modelCol = table.convertColumnIndexToModel(col);
      if (matchesColumnClass(0, model.getColumnClass(modelCol))) {
        for (int row = 0; row < targetRows.length; row++) {
          accessor.setValue(copiedValues[row][0], targetRows[row], modelCol);
          if (strict) break;
        }
      }
      if (strict) break;
    }
  }

  private static void fillCellValues(int[] targetRows, int[] targetCols, JTable table, TableCellAccessor accessor) {

    final boolean compact   = WindowUtils.isCompact();
    TableModel model        = table.getModel();

    for (int targetCol = 0; targetCol < targetCols.length; targetCol++) {
      int modelCol = table.convertColumnIndexToModel(targetCols[targetCol]);
      if (matchesColumnClass(targetCol, model.getColumnClass(modelCol))) {
        for (int row = 0; row < targetRows.length; row++) {
          accessor.setValue(copiedValues[row][targetCol], targetRows[row], modelCol);
          if (!compact) break;
        }
      }
      if (!compact) break;
    }
  }
}
