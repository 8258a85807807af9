/*
 * Handles mouse presses on a record table's header. The press's x position maps to a column index,
 * and presses outside any column are ignored. Column 0 resets the model and fires a data change,
 * then stops unless RankedIndex has a pending tag. Other columns, and column 0 with a pending tag,
 * toggle the sort and repaint the header.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

class HeaderClickHandler extends MouseAdapter {
    final RecordTablePanel table;

    private HeaderClickHandler(RecordTablePanel table) {
        this.table = table;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Read before the model is reset, so the column-0 decision uses the tag as it stood at the
        // press.
        String pending = RankedIndex.getPendingTag();
        int x = e.getX();
        TableColumnModel tableColumnModel = RecordTablePanel.getColumnModel(table);
        int columnIndex = tableColumnModel.getColumnIndexAtX(x);
        if (columnIndex < 0) {
            return;
        }
        if (columnIndex == 0) {
            RecordTablePanel.getModel(table).reset();
            RecordTablePanel.getModel(table).fireTableDataChanged();
            if (pending == null) {
                return;
            }
        }
        RecordTablePanel.getModel(table).toggleSort(columnIndex);
        RecordTablePanel.getHeader(table).repaint();
    }
}
