package app.tree;

/**
 * Marker interface.
 */
public interface LayoutConstraint {
}
