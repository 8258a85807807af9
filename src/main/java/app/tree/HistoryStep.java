/*
 * A single reversible change that an undo history can undo and redo.
 */
package app.tree;

public interface HistoryStep {
    public void undo();

    public void redo();
}
