package app.tree;

/** A key with a value; its text is the key's text. */
public class Entry<K, V> {
    private final K key;
    private final V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public String getText() {
        return key == null ? "" : key.toString();
    }

    @Override
    public String toString() {
        return getText();
    }
}
