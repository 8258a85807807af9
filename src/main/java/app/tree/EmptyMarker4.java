package app.tree;

/**
 * Marker class with no fields or behavior -- exists only to produce a distinct
 * constructor-overload type for synthetic constructors.
 */
class EmptyMarker4
{
}
