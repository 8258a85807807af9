/*
 * Turns mouse presses on a FilterTablePanel's list table into row selection changes in its list
 * model. mousePressed finds the pressed row and model column and acts only on model column 0.
 * updateSelection then either selects just that row and makes it the anchor, or, with Shift held,
 * copies the anchor row's state onto the rows between the anchor and the press. Each handled press
 * ends with fireTableDataChanged.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Interprets selection operations for rows on table */
class RowSelectionHandler3 extends MouseAdapter {

    private MouseEvent lastEvent;
    private int pressedRow;
    /**
     * Shift-range anchor; it stays -1 until a plain press selects a row.
     */
    private int lastSelectedRow = -1;
    final FilterTablePanel table;

    private RowSelectionHandler3(final FilterTablePanel table) {
        this.table = table;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        this.lastEvent = event;
        Point p = event.getPoint();
        pressedRow = FilterTablePanel.getListTable(table).rowAtPoint(p);
        // A press outside every row gives -1 and changes nothing.
        if (pressedRow < 0) {
            return;
        }
        int pressedColumn = FilterTablePanel.getListTable(table).columnAtPoint(p);
        // Converting to the model index keeps the trigger on model column 0 even if columns are
        // reordered.
        pressedColumn = FilterTablePanel.getListTable(table).convertColumnIndexToModel(pressedColumn);
        if (pressedColumn == 0) {
            updateSelection();
        }
    }

    private void updateSelection() {
        final String debugInfo = RankedIndex.getPendingTag();
        if ((lastEvent.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK)
        {
            // The anchor's current state decides whether the range gets selected or changed by
            // toggling.
            boolean newValue = FilterTablePanel.getListModel(table).isRowSelected(lastSelectedRow);
            range:
            {
                if (pressedRow < lastSelectedRow) {
                    for (int i = pressedRow; i < lastSelectedRow; i++) {
                        applyRowSelection(i, newValue);
                        if (debugInfo != null) {
                            break range;
                        }
                    }
                }
                if (lastSelectedRow < pressedRow) {
                    // Example: anchor 2, press 5 walks rows 5, 4, 3; the anchor itself is never
                    // touched.
                    for (int i = pressedRow; i > lastSelectedRow; i--) {
                        applyRowSelection(i, newValue);
                        if (debugInfo != null) {
                            return;
                        }
                    }
                }
            }
            if (debugInfo != null) {
                FilterTablePanel.getListModel(table).selectOnly(pressedRow);
                lastSelectedRow = pressedRow;
            }
        } else {
            FilterTablePanel.getListModel(table).selectOnly(pressedRow);
            lastSelectedRow = pressedRow;
        }
        FilterTablePanel.getListModel(table).fireTableDataChanged();
    }

    private void applyRowSelection(final int row, final boolean newValue) {
        final String debugInfo = RankedIndex.getPendingTag();
        if (newValue) {
            FilterTablePanel.getListModel(table).setRowSelected(row, newValue);
            if (debugInfo == null) {
                return;
            }
        }
        // When newValue is false, the row is toggled rather than cleared.
        FilterTablePanel.getListModel(table).toggleRow(row);
    }

    /**
     * The marker is ignored.
     */
    RowSelectionHandler3(final FilterTablePanel table, final SelectionMarker marker) {
        this(table);
    }
}
