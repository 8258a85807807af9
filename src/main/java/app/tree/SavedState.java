/*
 * Snapshot of one RiskCache cell taken by SnapshotManager: its threshold, its default style and
 * one value per registry entry.
 */
package app.tree;

import java.util.Arrays;

class SavedState {
    Measure snapshotStore;
    Adjustment snapshotContext;
    Detail[] cells;
    final SnapshotManager owner;

    public SavedState(SnapshotManager manager) {
        this.owner = manager;
        this.cells = new Detail[EntryRegistry2.count()];
        // Every slot starts as Detail.NONE, and the array is sized to EntryRegistry2.count() when
        // the snapshot is created.
        Arrays.fill(this.cells, Detail.NONE);
    }
}
