package app.tree;

/** Marker to protect constructors */
class ConstructorMarker3 {
}
