/*
 * Holds a workspace's scenario groups and a lazily built flat item list indexed by item kind.
 * Groups are added directly or read from a markup node, and getGroups drops any whose kind the
 * workspace does not accept before returning them. getAllItems builds the flat list and the kind
 * map from each group's results on first use and caches both; getItemsFor and getItemsOfType query
 * that cache. writeTo writes the accepted groups inside a named group and reports any failure
 * through an error dialog.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemIndex {

    private final Workspace context;
    private final List<Scenario> groups = new ArrayList<>();
    private final List<Item> flatItems = new ArrayList<>();
    private final List<Item> extraItems = new ArrayList<>();
    private final Map<TreeNode6, List<Item>> itemsById = new HashMap<>();
    /**
     * The period list is taken from the module loader once, at construction.
     */
    private final List<TreeNode4> periods;

    public ItemIndex(Workspace context) {
        this.context = context;
        this.periods = context.getModuleLoader().getPeriods();
    }

    /**
     * Counts upward from max(1, group count) to the first numeric label that no group uses: with
     * groups labelled "1" and "2" it tries "2" and returns "3", and with no groups it starts at
     * "1".
     */
    public String nextFreeName() {
        int idx = Math.max(1, groups.size());
        while (true) {
            String candidate = String.valueOf(idx);
            if (findGroup(candidate) == null) return candidate;
            idx++;
        }
    }

    /**
     * Pruning changes the stored list, so rejected groups are dropped for good, and the returned
     * list is the live field.
     */
    public List<Scenario> getGroups() {
        List<Scenario> toRemove = new ArrayList<>();
        for (Scenario g : groups) {
            if (!context.acceptsDocument(g.getKind())) {
                toRemove.add(g);
            }
        }
        groups.removeAll(toRemove);
        return groups;
    }

    public void addGroup(Scenario sc) {
        groups.add(sc);
    }

    public int groupCount() {
        return groups.size();
    }

    /**
     * The label match is exact and case-sensitive, and the first match wins among duplicates; any
     * exception during the scan, such as from a null label, yields null.
     */
    public Scenario findGroup(String name) {
        try {
            for (Scenario g : groups) {
                if (g.getLabel().equals(name)) return g;
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only accepted groups are written because getGroups prunes first; an exception from one group
     * stops the remaining groups, but the closing comment is still written.
     */
    public void writeTo(CompactMarkupWriter writer, boolean save) {
        writer.beginGroup(lookupStrings[3]);
        try {
            for (Scenario group : getGroups()) {
                group.writeTo(writer, save);
            }
        } catch (Exception ex) {
            ErrorDialogs.reportErrorFor(context, lookupStrings[1], (Throwable) ex);
        }
        writer.writeComment(lookupStrings[2]);
    }

    /**
     * A null node is ignored and children for which Scenario.readFrom returns null are skipped;
     * new groups are appended to those already present.
     */
    public void readFrom(Node node) {
        if (node == null) return;
        for (Node child : node.childElementsByName(lookupStrings[0])) {
            Scenario sc = Scenario.readFrom(context, child);
            if (sc != null) groups.add(sc);
        }
    }

    public List<Item> getAllItems() {
        // A non-empty list is returned as it is, so groups added or pruned later are not
        // reflected; when the groups yield no results, the list is rebuilt on every call.
        if (!flatItems.isEmpty()) return flatItems;
        for (Scenario group : getGroups()) {
            flatItems.addAll(group.buildResults());
        }
        // The kind map is rebuilt from scratch together with the flat list so the two stay in
        // step.
        itemsById.clear();
        for (Item item : flatItems) {
            TreeNode6 kind = item.getKind();
            List<Item> list = itemsById.get(kind);
            if (list == null) {
                list = new ArrayList<>();
                itemsById.put(kind, list);
            }
            list.add(item);
        }
        return flatItems;
    }

    /**
     * Calls getAllItems first so the kind map exists; an unknown kind gives an empty immutable
     * list.
     */
    public List<Item> getItemsFor(TreeNode6 d) {
        getAllItems();
        List<Item> items = itemsById.get(d);
        return items != null ? items : Collections.emptyList();
    }

    public List<Item> getItemsOfType(TreeNode6 d, SymbolEntry e) {
        List<Item> all = getItemsFor(d);
        if (all.isEmpty()) return Collections.emptyList();
        List<Item> filtered = new ArrayList<>();
        for (Item item : all) {
            // Codes are compared by identity, not by equals.
            if (item.getCode() == e) filtered.add(item);
        }
        return filtered;
    }

    private static final String[] lookupStrings;

    static {
        // Decodes two blocks of length-prefixed parts; every char is XOR-ed with the block seed and a 7-entry key.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first part has a fixed length of four chars; after it, the char at the next position
        // gives the following part's length.
        int partLength = 4;
        int seed = 76;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int keyPart;
                switch (j % 7) {
                    case 0:
                        keyPart = 86;
                        break;
                    case 1:
                        keyPart = 55;
                        break;
                    case 2:
                        keyPart = 114;
                        break;
                    case 3:
                        keyPart = 40;
                        break;
                    case 4:
                        keyPart = 26;
                        break;
                    case 5:
                        keyPart = 113;
                        break;
                    default:
                        keyPart = 67;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ keyPart));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) break;
            // The second block restarts at position zero with its own first-part length and seed.
            data = "";
            dataLength = data.length();
            partLength = 11;
            seed = 105;
            pos = -1;
            lastBlock = true;
        }
        lookupStrings = decoded;
    }
}
