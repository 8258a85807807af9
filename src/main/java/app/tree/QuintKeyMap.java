/*
 * Maps a tuple of five keys to one value through CompositeKey5 entries in a HashMap.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class QuintKeyMap<K1, K2, K3, K4, K5, T> {
    private final Map<CompositeKey5<K1, K2, K3, K4, K5>, T> entries = new HashMap<CompositeKey5<K1, K2, K3, K4, K5>, T>();
    /**
     * Reused by every get, which overwrites its parts before the lookup; put builds a fresh key
     * instead, because stored keys must stay unchanged.
     */
    private final CompositeKey5<K1, K2, K3, K4, K5> lookupKey = new CompositeKey5<K1, K2, K3, K4, K5>();

    public QuintKeyMap() {
    }

    public void put(K1 key1, K2 key2, K3 key3, K4 key4, K5 key5, T value) {
        CompositeKey5<K1, K2, K3, K4, K5> quintKey = new CompositeKey5<K1, K2, K3, K4, K5>(key1, key2, key3, key4, key5);
        this.entries.put(quintKey, value);
    }

    public T get(K1 key1, K2 key2, K3 key3, K4 key4, K5 key5) {
        this.lookupKey.set(key1, key2, key3, key4, key5);
        return this.entries.get(this.lookupKey);
    }

    public void clear() {
        this.entries.clear();
    }
}
