package app.tree;

/** Key selecting a view of a scope. */
public class ViewKey {
}
