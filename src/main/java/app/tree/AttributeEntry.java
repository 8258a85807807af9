package app.tree;

/** The entry of a link for one symbol, usable as an {@link Item}. */
public interface AttributeEntry extends Item {
}
