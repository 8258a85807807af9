/*
 * Mouse listener that turns presses on the first model column of the owner's list table into row
 * selection. A plain press selects only the pressed row and makes it the anchor. A shift press
 * copies the anchor row's selection state onto the rows from the pressed row up to, but not
 * including, the anchor. The model then fires a full data change so the table repaints.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RowSelectionHandler extends MouseAdapter {
    private int pressedRow;
    /**
     * Stays -1 until the first plain press sets it.
     */
    private int anchorRow = -1;
    private MouseEvent lastEvent;
    final SelectableTablePanel owner;

    private RowSelectionHandler(SelectableTablePanel panel) {
        this.owner = panel;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        lastEvent = event;
        Point clickPoint = event.getPoint();
        // rowAtPoint gives -1 outside any row, which ends handling before the column check.
        pressedRow = SelectableTablePanel.getListTable(owner).rowAtPoint(clickPoint);
        if (pressedRow < 0) return;
        int clickedColumn = SelectableTablePanel.getListTable(owner).columnAtPoint(clickPoint);
        // The column is converted to a model index, so the selection column is still found after
        // the user drags columns into a new order.
        if (SelectableTablePanel.getListTable(owner).convertColumnIndexToModel(clickedColumn) == 0) {
            handleRowClick();
        }
    }

    private void handleRowClick() {
        String pendingTag = RankedIndex.getPendingTag();
        boolean shiftHeld = (lastEvent.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
        if (!shiftHeld) {
            SelectableTablePanel.getListModel(owner).selectOnly(pressedRow);
            anchorRow = pressedRow;
        } else {
            // The anchor's current state, selected or not, is what the range takes on.
            boolean anchorState = SelectableTablePanel.getListModel(owner).isRowSelected(anchorRow);
            l1: {
                // Pressed row above the anchor: with anchor 5 and press 2, rows 2, 3 and 4 get the
                // anchor's state.
                if (pressedRow < anchorRow) {
                    int row = pressedRow;
                    do {
                        if (row >= anchorRow) {
                            break;
                        }
                        applySelection(row, anchorState);
                        row += 1;
                        if (pendingTag != null) {
                            break l1;
                        }
                    } while (pendingTag == null);
                }
                // Pressed row below the anchor: with anchor 2 and press 5, rows 5, 4 and 3 are
                // set, walking back toward the anchor.
                if (anchorRow < pressedRow) {
                    int row = pressedRow;
                    do {
                        if (row <= anchorRow) {
                            break;
                        }
                        applySelection(row, anchorState);
                        row -= 1;
                        if (pendingTag != null) {
                            return;
                        }
                    } while (pendingTag == null);
                }
            }
            if (pendingTag != null) {
                SelectableTablePanel.getListModel(owner).selectOnly(pressedRow);
                anchorRow = pressedRow;
            }
        }
        SelectableTablePanel.getListModel(owner).fireTableDataChanged();
    }

    private void applySelection(int row, boolean value) {
        String pendingTag = RankedIndex.getPendingTag();
        // A true state is written with setRowSelected; otherwise the row goes through
        // addToSelection.
        if (value) {
            SelectableTablePanel.getListModel(owner).setRowSelected(row, value);
            if (pendingTag == null) {
                return;
            }
        }
        SelectableTablePanel.getListModel(owner).addToSelection(row);
    }

    /* synthetic */ RowSelectionHandler(SelectableTablePanel panel, ListenerMarker marker) {
        // The extra marker parameter only gives this package-visible overload its own signature so
        // that it can reach the private constructor.
        this(panel);
    }
}
