/*
 * Empty class with no members; HyperlinkActivationListener takes it as a constructor parameter and
 * ignores it.
 */
package app.tree;

class AccessMarker {}
