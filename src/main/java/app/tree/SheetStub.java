/*
 * Declares a public class that has no fields, constructors or methods.
 */
package app.tree;

public class SheetStub {
}
