/*
 * Groups attribute rows by the item their getDefinition returns, keeping each item's rows in the
 * order they were added.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The attribute rows loaded for the items of a workspace, by item. */
public class LinkSource {
    private final Map<TreeNode6, List<Attributes>> byItem = new HashMap<>();

    public LinkSource() {
    }

    public void add(Attributes attributes) {
        byItem.computeIfAbsent(attributes.getDefinition(), k -> new ArrayList<>()).add(attributes);
    }

    public List<Attributes> attributesFor(TreeNode6 item) {
        List<Attributes> list = byItem.get(item);
        // Returns the stored list itself, so later add calls show up in it; an item with no rows
        // gets an immutable empty list instead.
        return list == null ? Collections.emptyList() : list;
    }

    public List<Attributes> findAttributes(TreeNode6 item) {
        return attributesFor(item);
    }
}
