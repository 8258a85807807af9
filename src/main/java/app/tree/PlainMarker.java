package app.tree;

/**
 * An empty marker class.
 */
class PlainMarker {
}
