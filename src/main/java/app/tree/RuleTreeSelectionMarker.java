/*
 * Empty type with no members; RuleTreeSelectionListener's package constructor takes it as an
 * unused extra argument.
 */
package app.tree;

class RuleTreeSelectionMarker {}
