package app.tree;

// Marker type used only to reach the private constructor of Buckets
class ConstructorToken2 {
}
