/*
 * Empty package-private placeholder class; it declares no fields or methods.
 */
package app.tree;

class EmptyHolder5 {
}
