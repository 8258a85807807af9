/*
 * Undo/redo step for a single (context, entry) cell of a RiskCache. Callers invoke saveBefore
 * before changing the cell and saveAfter afterwards; each captures a SavedState, or null when the
 * cell does not exist. undo reapplies the first snapshot and redo the second. A snapshot writes
 * the threshold, style and per-entry values back, while a null one discards the cell. Either way,
 * the optional table model is told to refresh.
 */
package app.tree;

import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class SnapshotManager implements HistoryStep {
    private final RiskCache store;
    private final TreeNode6 context;
    private final Asset entry;
    private AbstractTableModel tableModel;
    private SavedState savedState;
    private SavedState pendingState;

    public SnapshotManager(RiskCache store, TreeNode6 context, Asset entry, AbstractTableModel model) {
        this.store = store;
        this.context = context;
        this.entry = entry;
        this.tableModel = model;
    }

    public void saveBefore() {
        this.savedState = this.captureState();
    }

    public void saveAfter() {
        this.pendingState = this.captureState();
    }

    /**
     * Returns null when the store has no cell, and apply later treats null as removing the cell.
     */
    private SavedState captureState() {
        boolean flag = WindowUtils.isSecondFlagSet();
        SavedState result = null;
        Cell4 cell = this.store.find(this.context, this.entry);
        if (cell != null) {
            result = new SavedState(this);
            result.snapshotStore = cell.getThreshold();
            result.snapshotContext = cell.defaultStyle();
            Iterator iter = EntryRegistry2.getEntries().iterator();

            while (iter.hasNext()) {
                SymbolEntry symbol = (SymbolEntry)iter.next();
                if (!flag) {
                    return result;
                }

                // Values are placed at each symbol's registry index, which fits the array sized by
                // EntryRegistry2.count().
                result.cells[symbol.getIndex()] = cell.valueAt(symbol);
                if (!flag) {
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void undo() {
        this.apply(this.savedState);
    }

    @Override
    public void redo() {
        this.apply(this.pendingState);
    }

    private void apply(SavedState state) {
        if (state == null) {
            // For a null snapshot, onAfterApply runs before the cell is discarded. For a stored
            // snapshot, onBeforeApply runs after both writes.
            this.onAfterApply(this.context, this.entry);
            this.store.discard(this.context, this.entry);
            this.refreshTable();
        } else {
            // Both writes pass the saved threshold. Currency and style are written first, then the
            // per-entry grades.
            this.store.putCurrency(this.context, this.entry, state.snapshotStore, state.snapshotContext);
            this.store.putGrades(this.context, this.entry, state.snapshotStore, state.cells);
            this.onBeforeApply(this.context, this.entry);
            this.refreshTable();
        }
    }

    /**
     * Empty hooks for subclasses; apply decides when each one is called.
     */
    protected void onBeforeApply(TreeNode6 context, Asset entry) {
    }

    protected void onAfterApply(TreeNode6 context, Asset entry) {
    }

    private void refreshTable() {
        // The model is optional; without one, apply changes only the store.
        if (this.tableModel != null) {
            this.tableModel.fireTableDataChanged();
        }

    }
}
