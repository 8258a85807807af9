/*
 * Empty type used only as the extra argument of TagSelectionListener's package constructor.
 */
package app.tree;

class SyncToken {
}
