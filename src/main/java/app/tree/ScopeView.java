package app.tree;

/** Handle of a view of a scope. */
public class ScopeView {
}
