/*
 * Declares a public, memberless class that carries no state or behavior.
 */
package app.tree;

public class EmptyComponent {}
