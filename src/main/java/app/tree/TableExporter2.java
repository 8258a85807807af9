/*
 * Writes a two-dimensional table for a report: the first list view gives the rows, the second
 * gives the columns, and each cell is a CellValue formatted after being given the row and then the
 * column item. exportTable checks its inputs, builds the CellValue from a setting and stores the
 * row limit and formatter in static fields. writeRows then reads those fields while emitting a
 * header row and the data rows through a MultiLogger. writeRows and formatValue depend on
 * exportTable having set these fields first.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableExporter2 {
  /**
   * Static and overwritten by each exportTable call, so exports running on separate threads share
   * one formatter.
   */
  private static Formatter style;
  /**
   * Negative means no truncation of the row list; any value of zero or more caps the number of
   * rows written.
   */
  private static int rowLimit;

  public static void exportTable(ProjectContext2 report, List<AbstractListView> tables) {
    try {
      // Fewer than two list views ends the call silently; any views beyond the second are ignored.
      if (tables == null || tables.size() < 2) {
        return;
      }
      ConfigElement config = report.getSettings();
      if (config == null) {
        return;
      }
      AbstractListView rowList = tables.get(0);
      AbstractListView columnList = tables.get(1);
      String cellText = config.getAttribute(strings[1]);
      CellValue cell = CellValue.create(report, cellText);
      if (cell == null) {
        // The log line appends the setting text that failed to produce a cell, so the text itself
        // is visible in the error.
        LogWindow.logLine(LogLevel.ERROR, strings[2] + cellText);
        return;
      }
      // The default literal 0xFFFFFFFF is the int -1, so when the default applies the row list is
      // not truncated.
      rowLimit = config.getIntAttribute(strings[0], 0xFFFFFFFF);
      ComplianceLevel editMode = report.getWorkspace().getClipboard().getCurrentSource();
      // The COMPLIANCE level is downgraded to MATURITY when the document type is not supported,
      // and the resulting level is what Formatter.forLevel receives.
      if (editMode == ComplianceLevel.COMPLIANCE && !(DocTypeHandler.supports(report.getDocType()))) {
        editMode = ComplianceLevel.MATURITY;
      }
      String styleText = config.getAttribute(strings[3]);
      style = Formatter.forLevel(styleText, editMode);
      writeRows(report, cell, rowList, columnList);
    } catch (Exception e) {
      AppLog.wrap(e);
    }
  }

  private static void writeRows(ProjectContext2 report, CellValue cell, AbstractListView rowList, AbstractListView columnList) {
    MultiLogger console = new MultiLogger(report);
    // With a non-empty cell, NONE items are dropped from both rows and columns; with an empty cell
    // they appear like any other item.
    boolean hasValue = !cell.isEmpty();
    console.flush();
    List<TreeNode> headerRow = new ArrayList<>();
    // The header's first cell holds the row list's title, so every data row starts with the row
    // label and lines up under it.
    headerRow.add(new TreeNode(CellStyle2.BOLD, rowList.getTitle()));
    Iterator<?> columnItems = columnList.getItems().iterator();
    while (columnItems.hasNext()) {
      Object column = columnItems.next();
      // the NONE entry is only listed when the cell has no value
      if (column != TreeNode4.NONE || !hasValue) {
        headerRow.add(new TreeNode(CellStyle2.BOLD_HIDDEN, columnList.getItemLabel(column)));
      }
    }
    console.writeAll(headerRow);
    List<?> rows = rowList.getItems();
    // For example, 10 rows with rowLimit 3 keep the first 3; with rowLimit -1 all 10 are written.
    if (rowLimit >= 0 && rows.size() > rowLimit) {
      rows = rows.subList(0, rowLimit);
    }
    Iterator<?> rowItems = rows.iterator();
    while (rowItems.hasNext()) {
      Object row = rowItems.next();
      if (row != TreeNode4.NONE || !hasValue) {
        // The row item is written into the cell once per row, and each column item is written just
        // before formatting, so every cell reflects the current row plus that column.
        cell.writeValue(row);
        List<TreeNode> dataRow = new ArrayList<>();
        dataRow.add(new TreeNode(CellStyle2.PLAIN, rowList.getItemLabel(row)));
        Iterator<?> rowColumns = columnList.getItems().iterator();
        while (rowColumns.hasNext()) {
          Object column = rowColumns.next();
          if (column != TreeNode4.NONE || !hasValue) {
            cell.writeValue(column);
            String cellText = formatValue(cell);
            dataRow.add(new TreeNode(CellStyle2.HIDDEN, cellText));
          }
        }
        console.writeAll(dataRow);
      }
    }
    // Reset runs once after all data rows, not after each row.
    console.reset();
  }

  /**
   * Uses the style set by the latest exportTable call.
   */
  private static String formatValue(CellValue cell) { return cell.formatValue(style); }

  private static Exception wrapException(Exception e) { return e; }
  /**
   * Four-entry table filled by the static initializer below; exportTable reads entries 0 to 3.
   */
  private static final String[] strings;

  static {
    // Decodes the string table used by this class.
    String[] strs = new String[4];
    int pos = 0;
    String all = "";
    int len = "".length();
    int skip = 5;
    int cursor = -1;
    chunks:
    while (true) {
      if (all.isEmpty()) break;
      int mask = 82;
      cursor++;
      // Same chunk layout as the other tables: the first length is skip, each later length is the
      // character just after the previous chunk, and each character is XORed with mask ^ salt,
      // where salt cycles every 7 positions.
      String chunk = all.substring(cursor, cursor + skip);
      int t = -1;
      while (true) {
        char[] arr = chunk.toCharArray();
        int i = 0;
        do {
          int salt;
          switch (i % 7) {
            case 0: salt = 103; break;
            case 1: salt = 11; break;
            case 2: salt = 99; break;
            case 3: salt = 113; break;
            case 4: salt = 18; break;
            case 5: salt = 111; break;
            default: salt = 74; break;
          }
          arr[i] = (char) (arr[i] ^ (mask ^ salt));
          i++;
        } while (i < arr.length);
        String result = new String(arr).intern();
        switch (t) {
          case 0:
            strs[pos++] = result;
            cursor += skip;
            if (cursor < len) {
              skip = all.charAt(cursor);
              break;
            }
            strings = strs;
            break chunks;
          default:
            strs[pos++] = result;
            cursor += skip;
            if (cursor < len) {
              skip = all.charAt(cursor);
              continue chunks;
            }
            all = "";
            len = "".length();
            skip = 9;
            cursor = -1;
            break;
        }
        mask = 106;
        cursor++;
        chunk = all.substring(cursor, cursor + skip);
        t = 0;
      }
    }
  }
}
