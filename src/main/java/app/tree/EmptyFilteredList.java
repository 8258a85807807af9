/*
 * A FilteredList over a zero-length item array, backing the shared FilteredList.EMPTY.
 */
package app.tree;

class EmptyFilteredList extends FilteredList {

	private EmptyFilteredList() {
		super(new Item[0]);
	}

	EmptyFilteredList(ConstructorMarker2 marker) {
		this();
	}

}
