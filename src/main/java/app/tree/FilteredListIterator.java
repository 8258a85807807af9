/*
 * Walks a FilteredList's array in order and skips positions whose hidden bit is set. It does this
 * by always holding the next visible position one step ahead. remove() hides the item last
 * returned by setting its bit in the list itself.
 */
package app.tree;

import java.util.Iterator;

class FilteredListIterator implements Iterator<Item> {

	final FilteredList list;

	/**
	 * index is the position last returned, or -1 before the first call; next is the following
	 * visible position, or -1 once exhausted.
	 */
	private int index, next;

	private FilteredListIterator(FilteredList list) {
		this.list = list;
		index = -1;
		next = -1;
		advance();
	}

	@Override
	public boolean hasNext() {
		return next >= 0;
	}

	@Override
	public Item next() {
		if (next < 0) {
			// Past the end this returns null instead of throwing NoSuchElementException.
			return null;
		}
		index = next;
		// The look-ahead runs before the return, so hasNext already reflects the position after
		// the item handed out.
		advance();
		return FilteredList.getItems(list)[index];
	}

	@Override
	public void remove() {
		if (index >= 0) {
			FilteredList.getRemoved(list).set(index);
		}
	}

	private void advance() {
		boolean x = TreeItem.getKey() != null;
		// When TreeItem.getKey() is non-null the scan stops at once, and the iterator reports no
		// further items.
		next = index + 1;
		while (next < FilteredList.getItems(list).length) {
			if (x) {
				break;
			}
			if (!FilteredList.getRemoved(list).get(next)) {
				return;
			}
			next++;
		}
		next = -1;
	}

	FilteredListIterator(FilteredList list, ConstructorMarker2 marker) {
		this(list);
	}

}
