package app.tree;

/** How much of a node (or of its children) is selected. */
public enum CellState {
    NONE, SOME, OVER_SOME
}
