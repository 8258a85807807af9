/*
 * Turns mouse presses on a record table into row selection. A press in model column 0 either
 * selects only that row and makes it the anchor, or, with Shift held, copies the anchor row's
 * selected state onto the rows between the clicked row and the anchor. mousePressed stores the
 * event and row in fields that extendSelection then reads.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RowSelectionHandler2 extends MouseAdapter {
    private MouseEvent pressEvent;
    /**
     * Row under the last press, or a negative value when the press hit no row.
     */
    private int row;
    /**
     * Row of the last plain click in column 0; starts at -1 until one happens.
     */
    private int anchorRow = -1;
    final RecordTablePanel table;

    private RowSelectionHandler2(RecordTablePanel table) {
        this.table = table;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        pressEvent = e;
        Point point = e.getPoint();
        row = table.getTable().rowAtPoint(point);
        if (row < 0) {
            return;
        }
        int column = table.getTable().columnAtPoint(point);
        // Converting the view index to the model index keeps the check on the first model column
        // even when columns are reordered.
        column = table.getTable().convertColumnIndexToModel(column);
        if (column == 0) {
            extendSelection();
        }
    }

    private void extendSelection() {
        if ((pressEvent.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
            // shift-click: give every row from the clicked one up to the anchor the anchor's state
            boolean st = table.getModel().isRowSelected(anchorRow);

            // The clicked row is included and the anchor is skipped: with anchor 2, a Shift-click
            // on 5 sets rows 5, 4 and 3.
            if (row < anchorRow) {
                for (int i = row; i < anchorRow; i++) {
                    setRowSelected(i, st);
                }
            }
            if (anchorRow < row) {
                for (int i = row; i > anchorRow; i--) {
                    setRowSelected(i, st);
                }
            }

        } else {
            table.getModel().selectSingle(row);
            anchorRow = row;
        }
        // Fired once after all changes so the view redraws the whole range.
        table.getModel().fireTableDataChanged();
    }

    private void setRowSelected(int i, boolean st) {
        if (st) {
            table.getModel().setRowSelected(i, st);
            return;
        }
        table.getModel().deselect(i);
    }

}
