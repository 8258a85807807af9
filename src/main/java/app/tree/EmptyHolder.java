package app.tree;

/**
 * Marker type for the package-private constructor of {@link ItemSelectionListener}.
 */
class EmptyHolder {

}
