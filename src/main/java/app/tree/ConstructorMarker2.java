package app.tree;

/*
 * Marker type for the package-private constructor overloads.
 */
class ConstructorMarker2 {
}
