/*
 * Keeps rule entries in insertion order with at most one entry per non-null key: put replaces in
 * place when the key exists, otherwise it appends. Entries are read from the child elements of a
 * node and written back as one element each in the same order.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An ordered list of keyed rule texts. */
public class Attributes2 {
    private final List<RuleEntry> entries = new ArrayList<>();

    public Attributes2() {
    }

    public Attributes2(Attributes2 other) {
        if (other != null) {
            // Only the list is new; both objects refer to the same RuleEntry instances.
            entries.addAll(other.entries);
        }
    }

    /** Sets the value of a key, replacing an entry with the same key. */
    public void put(String group, String key, String value) {
        // The group argument is not used. A null key never equals an existing key, so it is always
        // appended.
        RuleEntry entry = new RuleEntry(key, value);
        for (int i = 0; i < entries.size(); i++) {
            String k = entries.get(i).getKey();
            if (k != null && k.equals(key)) {
                entries.set(i, entry);
                return;
            }
        }
        entries.add(entry);
    }

    public void register(String key, String value, String group) {
        // Same as put with the arguments in a different order.
        put(group, key, value);
    }

    public List<RuleEntry> getEntries() {
        // The live list, so callers' changes alter this object.
        return entries;
    }

    public RuleEntry get(int index) {
        return entries.get(index);
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void clear() {
        entries.clear();
    }

    public void insertAt(int index) {
        entries.add(index, new RuleEntry("", ""));
    }

    public void removeAt(int index) {
        entries.remove(index);
    }

    public void eraseAt(int index) {
        removeAt(index);
    }

    public void removeIndices(int[] indices) {
        // The caller's array is cloned before sorting. Removing from the highest index down keeps
        // lower indices valid: for {1, 3}, index 3 goes first, then index 1.
        int[] sorted = indices.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entries.remove(sorted[i]);
        }
    }

    public void replaceWith(Attributes2 other) {
        entries.clear();
        entries.addAll(other.entries);
    }

    /** Reads one entry per child element: its name is the key and its text the value. */
    public void read(Node node) {
        if (node == null) {
            return;
        }
        for (Node child : node.childElements()) {
            // Because put replaces, a repeated child name keeps the position of its first
            // occurrence and the text of its last.
            put(null, child.nodeName(), child.outerHtml());
        }
    }

    public void write(CompactMarkupWriter writer) {
        for (RuleEntry entry : entries) {
            writer.element(entry.getKey(), entry.getValue());
        }
    }
}
