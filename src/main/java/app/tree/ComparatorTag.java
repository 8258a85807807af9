package app.tree;

/**
 * Empty marker type used only as the parameter of the package-level {@link WeightComparator} constructor.
 */
class ComparatorTag {

}
