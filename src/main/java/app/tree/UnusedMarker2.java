/*
 * Declares a package-private class that has no fields or methods.
 */
package app.tree;

class UnusedMarker2 {

}
