package app.tree;

/** Key selecting a binding of a scope. */
public class BindingKey {
}
