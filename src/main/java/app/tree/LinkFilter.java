package app.tree;

/** Qualifier restricting which links of an item are taken into account. */
public class LinkFilter {
}
