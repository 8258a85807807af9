/*
 * Empty marker type that selects SelectionSync's package-level constructor.
 */
package app.tree;

class PackageAccessTag
{
}
