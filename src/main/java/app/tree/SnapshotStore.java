package app.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps entries per key together with a saved copy that can be restored.
 */
public class SnapshotStore {

    // Reference to the version
    private final VersionList context;

    // Current entries and their saved copy
    private final Map<Adjustment, Tier> entries = new HashMap<>();
    private final Map<Adjustment, Tier> savedEntries = new HashMap<>();

    // Modified flag and its saved copy
    private boolean modified = false;
    private boolean savedModified = false;

    public SnapshotStore(VersionList ctx) {
        this.context = ctx;
    }

    public void commit() {
        savedEntries.clear();
        savedEntries.putAll(entries);

        savedModified = modified;
    }

    public void rollback() {
        entries.clear();
        entries.putAll(savedEntries);

        modified = savedModified;
    }

    public Tier getEntry(Adjustment key) {
        if (key == null) {
            return null;
        }

        return entries.get(key);
    }

    public void setEntry(Adjustment key, Tier entry) {
        if (key == null) {
            return;
        }

        entries.remove(key);
        if (entry == null) {
            return;
        }

        if (entry == Tier.empty()) {
            return;
        }

        entries.put(key, entry);
    }

    boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
