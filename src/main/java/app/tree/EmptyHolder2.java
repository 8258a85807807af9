/*
 * Declares no fields or methods, so it carries no state or behaviour.
 */
package app.tree;

class EmptyHolder2{

}
