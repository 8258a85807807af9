/*
 * Empty type with no members; the package constructor of RuleEditorDocumentListener takes it as an
 * unused second argument.
 */
package app.tree;

class ListEditorMarker {}
