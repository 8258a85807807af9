/*
 * Maps names to Brush objects; put replaces any brush already stored under the same name.
 */
package app.tree;

import java.util.HashMap;

/**
 * Registry of brushes by name.
 */
public class NamedRegistry {


    private HashMap<String, Brush> entries = new HashMap<>();


    public NamedRegistry() {
    }


    public void put(String name, Brush image) {
        entries.put(name, image);
    }

}
