/*
 * Empty type used only as the extra argument of FilterSelectionListener's package constructor.
 */
package app.tree;

class FilterSyncToken {
}
