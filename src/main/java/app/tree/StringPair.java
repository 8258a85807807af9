/*
 * Mutable holder for two strings, with package access and no behaviour.
 */
package app.tree;

class StringPair
{
	String first;
	String second;
}
