/*
 * Empty type used only as the extra argument of TagGroupSelectionListener's package constructor.
 */
package app.tree;

class TagSyncToken {
}
