/*
 * Maps six-part keys to values through a HashMap of CacheKey6. Each put stores a freshly built
 * key, while get refills one reused key to avoid allocating per lookup.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class CacheMap6<K1, K2, K3, K4, K5, K6, V> {
	private final Map<CacheKey6<K1, K2, K3, K4, K5, K6>, V> entries = new HashMap<>();
	/**
	 * Each get overwrites this key, so get calls must not overlap.
	 */
	private final CacheKey6<K1, K2, K3, K4, K5, K6> lookupKey =	new CacheKey6<>();	// re-usable lookup key

	public CacheMap6() {
	}

	public void put(K1 key1, K2 key2, K3 key3, K4 key4, K5 key5, K6 key6, V value) {
		// The map keeps this key object, so it must not be the reused lookup key, whose fields the
		// next get changes.
		CacheKey6<K1, K2, K3, K4, K5, K6> key = new CacheKey6<>(key1, key2, key3, key4, key5, key6);
		entries.put(key, value);
	}
	
	public V get(K1 key1, K2 key2, K3 key3, K4 key4, K5 key5, K6 key6) {
		this.lookupKey.set(key1, key2, key3, key4, key5, key6);
		return this.entries.get(this.lookupKey);
	}
	
	public void clear() {
		this.entries.clear();
	}	

}
