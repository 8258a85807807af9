package app.tree;

/** State of a manual override of an asset flag on an item. */
public enum OverrideState {
    ON, OFF, MANUAL
}
