package app.tree;

/** Handle of the bindings of a scope for one binding key. */
public class ScopeBinding {
}
