package app.tree;

/** Outcome of an access check on a cell. */
public enum AccessResult {
    FULL, PARTIAL, NO, NA, NO_RULE
}
