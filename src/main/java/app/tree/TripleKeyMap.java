package app.tree;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 A map where each entry is identified by a composite key of three components
 (K1,K2,K3). Allows puts, gets, removals, and value iteration.
 */
public class TripleKeyMap<K1, K2, K3, V> {

	private final Map<TripleKey<K1, K2, K3>, V> entries;
	private final TripleKey<K1, K2, K3> lookupKey;

	public TripleKeyMap() {
		this.entries = new HashMap<>();
		this.lookupKey = new TripleKey<>();
	}

	public V put(K1 a, K2 b, K3 c, V value) {
		return entries.put(new TripleKey<>(a, b, c), value);
	}

	public V get(K1 a, K2 b, K3 c) {
		lookupKey.assign(a, b, c);
		return entries.get(lookupKey);
	}

	public V remove(K1 a, K2 b, K3 c) {
		lookupKey.assign(a, b, c);
		return entries.remove(lookupKey);
	}

	public Collection<V> values() {
		return entries.values();
	}

	public void clear() {
		entries.clear();
	}
}
