/*
 * Declares a package-private class with no members, state or behavior.
 */
package app.tree;

class EmptyHolder4 {}
