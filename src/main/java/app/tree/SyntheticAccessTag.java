/*
 * Empty marker type for TreeLocation's package-level constructor; TreeNavigator2 passes null.
 */
package app.tree;

class SyntheticAccessTag
{
}
