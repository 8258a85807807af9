/*
 * Keeps configuration entries keyed by name in insertion order; add replaces an entry of the same
 * name, and getAll returns the map's live values view.
 */
package app.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The configuration entries of a workspace, by name. */
public class RecordStore {

    private final Map<String, ConfigEntry> entries = new LinkedHashMap<>();

    public ConfigEntry get(String name) {
        return this.entries.get(name);
    }

    public ConfigEntry findType(String name) {
        // A null name gives null without a lookup.
        return name == null ? null : this.entries.get(name);
    }

    public void add(ConfigEntry entry) {
        this.entries.put(entry.getName(), entry);
    }

    public void remove(String name) {
        this.entries.remove(name);
    }

    public Collection<ConfigEntry> getAll() {
        return this.entries.values();
    }
}
