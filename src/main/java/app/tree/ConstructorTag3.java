/*
 * Empty marker type that selects ModifierKey's fieldless constructor.
 */
package app.tree;

class ConstructorTag3 {
}
