/*
 * Empty type, used only as HistoryBuffer's constructor parameter, which ignores it.
 */
package app.tree;

class TokenizerMarker {
}
