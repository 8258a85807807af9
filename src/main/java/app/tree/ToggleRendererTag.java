package app.tree;

// Marker parameter type for the package-private constructor of ToggleNodeRenderer
class ToggleRendererTag {
}
