/*
 * Keeps a fixed array of items plus a bit set of hidden positions, so filters narrow the view
 * without copying the array. Each filterBy method walks the still-visible positions and sets the
 * hidden bit for items failing its test, so successive calls narrow the view cumulatively. The
 * indexes map finds an item's position for remove(Item), and FilteredListIterator reads the array
 * and bit set through the static accessors to skip hidden positions. A copy shares the array but
 * clones the bit set, so filtering the copy leaves the source view unchanged.
 */
package app.tree;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FilteredList implements Iterable<Item> {

	/**
	 * One shared instance for every caller; with no positions, filtering it hides nothing.
	 */
	public static final FilteredList EMPTY = new EmptyFilteredList(null);

	/**
	 * Item to array position; with duplicate items the later position wins because rebuildIndex
	 * writes in ascending order.
	 */
	private final Map<Item, Integer> indexes = new HashMap<>();

	/**
	 * Bit i set means items[i] is hidden; filters, remove and the iterator only set bits, and only
	 * replaceWith clears them.
	 */
	private final BitSet removed;
	private Item[] items;

	public FilteredList(FilteredList list) {
		// The array reference is shared, not copied, while the bit set is cloned; replaceWith on
		// either list gives only that list a new array.
		this.items = list.items;
		this.removed = (BitSet) list.removed.clone();
		rebuildIndex();
	}

	public FilteredList(Collection<Item> items) {
		final int count = items.size();
		this.items = new Item[count];
		// toArray fills the presized array in the collection's iteration order, which fixes each
		// item's position.
		items.toArray(this.items);
		this.removed = new BitSet(count);
		rebuildIndex();
	}

	public FilteredList(Item[] items) {
		this.items = items;
		this.removed = new BitSet(items.length);
		rebuildIndex();
	}

	public void replaceWith(Item item) {
		// The new one-item array, cleared bits and rebuilt index together drop every earlier
		// filter.
		this.items = new Item[]{item};
		this.removed.clear();
		rebuildIndex();
	}

	private void rebuildIndex() {
		indexes.clear();
		for (int i = 0; i < items.length; i++) {
			indexes.put(items[i], i);
		}
	}

	@Override
	public Iterator<Item> iterator() {
		return new FilteredListIterator(this, null);
	}

	public int size() {
		// Bits are only ever set below items.length, so e.g. 5 items with 2 hidden gives 3.
		return items.length - removed.cardinality();
	}

	@Override
	public String toString() {
		return String.valueOf(size());
	}

	public boolean isEmpty() {
		return items.length <= removed.cardinality();
	}

	public void remove(Item item) {
		// The item must be in the list: a missing item makes get return null, and unboxing it
		// throws NullPointerException.
		final int idx = indexes.get(item);
		removed.set(idx);
	}

	/**
	 * Hides each visible item whose kind's scope is not the given type and returns this for
	 * chaining; a null type changes nothing. When TreeItem.getKey() is non-null it returns before
	 * testing any item.
	 */
	public FilteredList filterByType(TreeNode5 type) {
		boolean x = TreeItem.getKey() != null;
		if (type == null) {
			return this;
		}
		for (int i = 0; i < items.length; i++) {
			if (x) {
				return this;
			}
			if (removed.get(i) && !x) {
				continue;
			}
			if (!matchesType(items[i], type)) {
				removed.set(i);
			}
			if (x) {
				break;
			}
		}
		return this;
	}

	private boolean matchesState(Item item, Asset state) {
		// Compared by identity.
		return item.getState() == state;
	}

	/**
	 * True at the first matching state; an empty collection gives false. When TreeItem.getKey() is
	 * non-null only the first state is tested.
	 */
	private boolean matchesAnyState(Item item, Collection<Asset> states) {
		boolean x = TreeItem.getKey() != null;
		for (Asset state : states) {
			boolean ok = matchesState(item, state);
			if(x) {
				return ok;
			}
			if (ok) {
				return true;
			}
			if(x) {
				break;
			}
		}
        return false;
    }

	private boolean matchesId(Item item, TreeNode6 id) {
		return item.getKind() == id;
	}

	private boolean matchesAnyId(Item item, Collection<TreeNode6> ids) {
		boolean x = TreeItem.getKey() != null;
		for (TreeNode6 id : ids) {
			boolean flag = matchesId(item, id);
			if(x) {
				return flag;
			}
			if (flag) {
				return true;
			}
			if(x) {
				break;
			}
		}
        return false;
    }

	private boolean matchesType(Item item, TreeNode5 type) {
		// The item's kind must be non-null, since its scope is read directly.
		return item.getKind().getScope() == type;
	}

	private boolean matchesAnyType(Item item, Collection<TreeNode5> types) {
		boolean x = TreeItem.getKey() != null;
		for (TreeNode5 type: types) {
			boolean flag = matchesType(item, type);
			if(x) {
				return flag;
			}
			if (flag) {
				return true;
			}
			if(x) {
				break;
			}
		}
        return false;
    }

	/**
	 * A null collection leaves the view unchanged, but an empty one hides every visible item,
	 * since no id can match.
	 */
	public void filterByIds(Collection<TreeNode6> ids) {
		boolean x = TreeItem.getKey() != null;
		if (ids == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if (removed.get(i) && !x) {
				continue;
			}
			if (!matchesAnyId(items[i], ids)) {
				removed.set(i);
			}
			if (x) {
				break;
			}
		}
    }

	public void filterByTypes(Collection<TreeNode5> values) {
		boolean x = TreeItem.getKey() != null;
		if (values == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if (removed.get(i) && !x) {
				continue;
			}
			if (!matchesAnyType(items[i], values)) {
				removed.set(i);
			}
			if (x) {
				break;
			}
		}
    }

	/**
	 * Unlike the other filters, an empty collection is ignored as well as null. The wanted code
	 * indexes go into a BitSet so each item test is one bit lookup: codes with indexes 2 and 5
	 * keep only items whose code index is 2 or 5. Indexes must not be negative, or BitSet.set
	 * throws.
	 */
	public void filterByCodes(Collection<SymbolEntry> codes) {
		boolean x = TreeItem.getKey() != null;
		if (codes == null || codes.isEmpty()) {
			return;
		}
			BitSet keep = new BitSet();
			for (SymbolEntry code : codes) {
				keep.set(code.getIndex());
				if (x) {
					break;
				}
			}
		for (int i = 0; i < items.length; i++) {
			if (removed.get(i) && !x) {
				continue;
			}
			if (!keep.get(items[i].getCode().getIndex())) {
				removed.set(i);
			}
			if (x) {
				break;
			}
		}
    }

	/**
	 * As with ids, null is ignored while an empty collection hides every visible item.
	 */
	public void filterByStates(Collection<Asset> values) {
		boolean x = TreeItem.getKey() != null;
		if (values == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if (removed.get(i) && !x) {
				continue;
			}
			if (!matchesAnyState(items[i], values)) {
				removed.set(i);
			}
			if (x) {
				break;
			}
		}
    }

	/**
	 * Give FilteredListIterator the live array and the live bit set, so its remove hides items in
	 * this list.
	 */
	static Item[] getItems(FilteredList list) {
		return list.items;
	}

	static BitSet getRemoved(FilteredList list) {
		return list.removed;
	}

}
