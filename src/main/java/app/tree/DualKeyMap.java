package app.tree;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 A map keyed by a pair of values (K1, K2).
 <p />
 Uses a reusable PairKey for lookups to avoid allocating a temporary key object
 on every get call. Insertion allocates a new key as the underlying
 HashMap requires a stable key. Iteration order is not guaranteed.
 <p />
 This class is not thread-safe.
 */
public class DualKeyMap<K1, K2, V> {

	private final Map<PairKey<K1, K2>, V> entries;
	private final PairKey<K1, K2> lookupKey;

	public DualKeyMap() {
		this.entries = new HashMap<>();
		this.lookupKey = new PairKey<>();
	}

	public void put(K1 a, K2 b, V value) {
		entries.put(new PairKey<>(a, b), value);
	}

	public V get(K1 a, K2 b) {
		lookupKey.assign(a, b);
		return entries.get(lookupKey);
	}

	public V remove(K1 a, K2 b) {
		lookupKey.assign(a, b);
		return entries.remove(lookupKey);
	}

	public Collection<V> values() {
		return entries.values();
	}

	public void clear() {
		entries.clear();
	}

	public int size() {
		return entries.size();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}
}
