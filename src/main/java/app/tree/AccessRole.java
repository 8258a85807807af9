package app.tree;

/** Roles a child of a layout can have. */
public enum AccessRole {
    ADM, USER
}
