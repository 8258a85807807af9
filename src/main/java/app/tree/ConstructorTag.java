/*
 * Empty package-private class; TreeSelectionHandler's package constructor takes one as an extra
 * parameter.
 */
package app.tree;

class ConstructorTag {
}
