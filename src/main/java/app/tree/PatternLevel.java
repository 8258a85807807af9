package app.tree;

/** Origin of a host pattern: a level rule, a threat definition or the user. */
public enum PatternLevel {
    LEVEL, THREAT, USER
}
