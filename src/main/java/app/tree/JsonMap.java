/*
 * Keeps an insertion-ordered map from string keys to values as two parallel lists, where a key and
 * its value share an index; JsonNode builds on it, and its writer reads the key list through
 * keysOf.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JsonMap {

    private final List<String> keys     = new ArrayList<String>();
    private final List<Object> values   = new ArrayList<Object>();

    public void put(String key, Object value) {
        // A repeated key keeps its first position and only its value is replaced.
        int index = this.keys.indexOf(key);
        if(index < 0) {
            this.keys.add(key);
            this.values.add(value);
            return;
        }
        this.values.set(index, value);
    }

    public int size() {
        return this.keys.size();
    }

    public Collection<String> keySet() {
        return this.keys;
    }

    public Object get(String key) {
        try {
            // A missing key gives index -1, so values.get throws and the catch returns null.
            int index = this.keys.indexOf(key);
            return this.values.get(index);
        } catch (Exception ignore) {
        }
        return null;
    }

    static List keysOf(JsonMap me) { return me.keys; }

}
