/*
 * Pairs a placeholder with an Item. The item's category is read once when the object is built and
 * gives the display text.
 */
package app.tree;

public class RowRef {
	private final PlaceholderNodeB placeholder;
	private final Item item;
	private final AbstractItem value;

	RowRef(PlaceholderNodeB placeholder, Item item) {
		this.placeholder = placeholder;
		this.item = item;
		this.value = item.getCategory();
	}

	@Override
	public String toString() {
		return value.toString();
	}

	public Item getItem() {
		return item;
	}
}
