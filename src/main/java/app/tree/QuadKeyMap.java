/*
 * Maps a tuple of four keys to one value by wrapping them in a QuadKey for a HashMap.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class QuadKeyMap<K1, K2, K3, K4, T> {
    private final Map<QuadKey<K1, K2, K3, K4>, T> entries = new HashMap<QuadKey<K1, K2, K3, K4>, T>();
    /**
     * Reset for every get so lookups allocate nothing, which means one map must not be read from
     * two threads at once.
     */
    private final QuadKey<K1, K2, K3, K4> lookupKey = new QuadKey<K1, K2, K3, K4>();

    public QuadKeyMap() {
    }

    public void put(K1 firstKey, K2 secondKey, K3 thirdKey, K4 fourthKey, T value) {
        QuadKey<K1, K2, K3, K4> quadKey = new QuadKey<K1, K2, K3, K4>(firstKey, secondKey, thirdKey, fourthKey);
        this.entries.put(quadKey, value);
    }

    public T get(K1 firstKey, K2 secondKey, K3 thirdKey, K4 fourthKey) {
        this.lookupKey.set(firstKey, secondKey, thirdKey, fourthKey);
        return this.entries.get(this.lookupKey);
    }

    public int size() {
        return this.entries.size();
    }
}
