package app.tree;

/** A node of a document tree that values can be built for. */
public interface BaseNode {
}
