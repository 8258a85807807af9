/*
 * Empty marker type passed to NodeIterator3's package-private constructor.
 */
package app.tree;

class SyntheticAccess
{
}
