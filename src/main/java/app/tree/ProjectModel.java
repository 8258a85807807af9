/*
 * Keeps a workspace's items in an ordered list of groups, with a name index, a lazily rebuilt flat
 * item list and a backup snapshot. Loading reads group definitions first, then item blocks whose
 * items are placed in the group they name or in a default group. Adding, renaming and removing go
 * through registerItem and unregisterItem, which keep the name index current and clear the flat
 * list so getItems rebuilds it. Most mutators return early unless Workspace.isUnrestricted(owner)
 * holds, and most end with owner.refreshAll(). write emits groups, item blocks, history and
 * per-item sections, and resolve commits items once until reset.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectModel {
    public final Workspace owner;
    private final List<Element> groups = new ArrayList<Element>();
    private final Map<String, TreeNode6> itemsByName = new HashMap<String, TreeNode6>();
    /**
     * Items parsed in the current readItems call, so findItem can reach them before they are filed
     * into groups; cleared at the end of each call.
     */
    private final Map<String, TreeNode6> pendingItemsByName = new HashMap<String, TreeNode6>();
    /**
     * Flat cache of every item under every group; an empty list means it must be rebuilt.
     */
    private final List<TreeNode6> allItems = new ArrayList<TreeNode6>();
    private final List<Element> savedGroups = new ArrayList<Element>();
    private final Map<String, TreeNode6> savedItemsByName = new HashMap<String, TreeNode6>();
    /**
     * Set by resolve so that it runs once, and cleared by reset.
     */
    private boolean initialized;
    private static final String[] drain;
    public static final String label;

    // Unmasks one length-prefixed chunk of the string table
    private static String decodeChunk(String chunk, int cipher) {
        char[] chars = chunk.toCharArray();
        int base = 0;
        do {
            // An empty chunk is returned unchanged, so nothing is indexed.
            if (chunk.isEmpty()) return chunk;
            int mChar;
            switch (base % 7) {
                case 0:
                    mChar = 61;
                    break;
                case 1:
                    mChar = 65;
                    break;
                case 2:
                    mChar = 56;
                    break;
                case 3:
                    mChar = 22;
                    break;
                case 4:
                    mChar = 33;
                    break;
                case 5:
                    mChar = 70;
                    break;
                default:
                    mChar = 45;
            }
            // The key cycles every seven positions and is combined with the caller's cipher, 3 or
            // 17 in the static block.
            chars[base] = (char) (chars[base] ^ (cipher ^ mChar));
            base++;
        } while (base < chars.length);
        return new String(chars).intern();
    }

    static {
        // Fills a 19-slot table from two sources. In each source the first chunk has a fixed width
        // (5, then 7), and the character just after each chunk gives the next chunk's width. For
        // example, with the first width 5 the chunk is taken from 0 to 5, and the width of the
        // chunk starting at 6 is read at position 5.
        String[] array = new String[19];
        int index = 0;
        String source = "";
        int limit = source.length();
        int slotWidth = 5;
        int rem = -1;
        while (true) {
            if (source.isEmpty()) break;
            // The pre-increment skips the width character that was read on the previous pass.
            String chunk = source.substring(++rem, rem + slotWidth);
            array[index++] = decodeChunk(chunk, 3);
            if ((rem += slotWidth) >= limit) {
                break;
            }
            slotWidth = source.charAt(rem);
        }
        source = "";
        limit = source.length();
        slotWidth = 7;
        rem = -1;
        while (true) {
            if (source.isEmpty()) break;
            String chunk = source.substring(++rem, rem + slotWidth);
            array[index++] = decodeChunk(chunk, 17);
            if ((rem += slotWidth) >= limit) {
                break;
            }
            slotWidth = source.charAt(rem);
        }
        drain = array;
        // The public label is table entry 8 in upper case, and toString returns it.
        label = Messages.withCase(drain[8], TextCase.Upper);
    }

    /**
     * Saves the current groups by reference, not by copy, and releases each handle; restore later
     * reattaches the same Element objects. Loops in this class stop after their first element when
     * TreeNode5.getGuard() returns null.
     */
    public void backup() {
        int[] iArray = TreeNode5.getGuard();
        if (!Workspace.isUnrestricted(this.owner)) return;
        this.savedGroups.clear();
        for (Element e2 : this.groups) {
            this.savedGroups.add(e2);
            e2.releaseHandle();
            if (iArray == null) return;
        }
        this.savedItemsByName.clear();
        this.savedItemsByName.putAll(this.itemsByName);
    }

    public void restore() {
        int[] iArray = TreeNode5.getGuard();
        if (!Workspace.isUnrestricted(this.owner)) return;
        this.groups.clear();
        for (Element e2 : this.savedGroups) {
            this.groups.add(e2);
            e2.resetHandle();
            if (iArray == null) return;
        }
        this.itemsByName.clear();
        this.itemsByName.putAll(this.savedItemsByName);
        // Groups have changed, so the flat list is cleared to be rebuilt from the restored groups.
        this.invalidateItemCache();
        this.owner.refreshAll();
    }

    public void flush() {
        int[] iArray = TreeNode5.getGuard();
        if (!Workspace.isUnrestricted(this.owner)) return;
        for (TreeNode6 tr2 : this.getItems()) {
            tr2.commitPrimary();
            if (iArray == null) break;
        }
    }

    private void invalidateItemCache() {
        this.allItems.clear();
    }

    /**
     * Returns the internal list itself, not a copy, so a later invalidateItemCache empties what
     * callers hold. An empty model repeats the rebuild on each call.
     */
    public List<TreeNode6> getItems() {
        if (!this.allItems.isEmpty()) {
            return this.allItems;
        }
        for (Element element : this.groups) {
            element.collectChildren(this.allItems);
        }
        return this.allItems;
    }

    /**
     * Leaves out invalid items and items with children, and keeps those whose flags include every
     * flag in the store's set.
     */
    public List<TreeNode6> getAvailableItems() {
        Set badFlags = AppRegistry.getStore().getAllItems();
        int[] aui = TreeNode5.getGuard();
        ArrayList<TreeNode6> result = new ArrayList<TreeNode6>();
        for (TreeNode6 item : this.getItems()) {
            if (!item.isValid() && aui != null) continue;
            if (item.hasChildren() && aui != null) continue;
            if (item.hasAllFlags(badFlags)) {
                result.add(item);
            }
            if (aui == null) break;
        }
        return result;
    }

    public ProjectModel(Workspace owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Groups are read first because readItems resolves each item's group by name through
     * findGroup.
     */
    public void load(Node items, Map<TreeNode6, BitSet> pendingLinks) {
        int[] aui = TreeNode5.getGuard();
        this.readGroupDefinitions(items);
        String[] stringArray = new String[2];
        stringArray[0] = drain[8];
        stringArray[1] = drain[17];
        for (Node node : items.childElementsByNames(stringArray)) {
            this.readItems(node, pendingLinks);
            if (aui == null) break;
        }
    }

    /**
     * Either of two element names marks the group block, and either of two child names marks a
     * group. An Element.load that returns null is skipped.
     */
    private void readGroupDefinitions(Node items) {
        int[] aui = TreeNode5.getGuard();
        String[] stringArray = new String[2];
        stringArray[0] = drain[10];
        stringArray[1] = drain[9];
        Node groupsNode = items.firstElementByNames(stringArray);
        if (groupsNode == null) {
            return;
        }
        String[] stringArray2 = new String[2];
        stringArray2[0] = drain[0];
        stringArray2[1] = drain[1];
        for (Node gn : groupsNode.childElementsByNames(stringArray2)) {
            Element e = Element.load(this, gn);
            if (e != null) {
                this.groups.add(e);
            }
            if (aui == null) break;
        }
    }

    /**
     * The node-level group name comes from one of two attribute names and is passed along when
     * each item's own group attribute is read.
     */
    private void readItems(Node nodeGroup, Map<TreeNode6, BitSet> pendingLinks) {
        int[] aui = TreeNode5.getGuard();
        String groupAttr = nodeGroup.putAttribute(drain[12], (String) null);
        if (groupAttr == null) {
            groupAttr = nodeGroup.putAttribute(drain[13], (String) null);
        }
        String[] stringArray = new String[2];
        stringArray[0] = drain[16];
        stringArray[1] = drain[14];
        for (Node itemNode : nodeGroup.childElementsByNames(stringArray)) {
            // The pending map is handed to the parser so that items in the same block can refer to
            // each other by name.
            TreeNode6 item = TreeNode6.parse(this.owner, itemNode, null, this.pendingItemsByName, pendingLinks);
            String gName = itemNode.putAttribute(drain[0], groupAttr);
            if (aui == null) {
                return;
            }
            if (gName == null) {
                gName = itemNode.putAttribute(drain[1], groupAttr);
            }
            Element target = this.findGroup(gName);
            if (target == null) {
                // An item whose group cannot be found goes into the default group, which is
                // created on first need.
                target = this.getOrCreateDefaultGroup();
            }
            this.addItemToGroup(target, item);
        }
        // Cleared so that findItem no longer sees items from this block.
        this.pendingItemsByName.clear();
    }

    private Element getOrCreateDefaultGroup() {
        Element g = this.findGroup(drain[3]);
        if (g == null) {
            // The new group is appended after any groups that already exist, and the owner is
            // refreshed.
            g = new Element(this, drain[2], drain[2]);
            this.groups.add(g);
            this.owner.refreshAll();
        }
        return g;
    }

    public List<Element> getGroups() {
        return this.groups;
    }

    public Element getGroup(int index) {
        return this.groups.get(index);
    }

    public Element findGroup(String name) {
        int[] aui = TreeNode5.getGuard();
        for (Element g : this.groups) {
            if (g.getName().equals(name)) {
                return g;
            }
            if (aui == null) break;
        }
        return null;
    }

    public void addGroup(Element group) {
        this.insertGroup(-1, group);
    }

    /**
     * addGroup passes -1, so the insertion throws and the catch below appends instead. Any other
     * out-of-range index is also treated as an append.
     */
    public void insertGroup(int index, Element group) {
        int[] throwable3 = TreeNode5.getGuard();
        if (!Workspace.isUnrestricted(this.owner)) return;
        try {
            this.groups.add(index, group);
        }
        catch (Exception e) {
            // out-of-range index appends instead
            this.groups.add(group);
        }
        // Each child of the new group is entered in the name index, with duplicate names renamed.
        for (TreeNode6 item : group.getChildren()) {
            this.registerItem(item);
            if (throwable3 == null) return;
        }
        this.owner.refreshAll();
    }

    public void removeGroup(Element group) {
        int[] aui = TreeNode5.getGuard();
        if (!Workspace.isUnrestricted(this.owner)) {
            return;
        }
        // The group leaves the list, and each child's name entries are dropped from the index.
        this.groups.remove(group);
        for (TreeNode6 tr2 : group.getChildren()) {
            this.unregisterItem(tr2);
            if (aui == null) return;
        }
        this.owner.refreshAll();
    }

    public void clearGroup(Element group) {
        int[] aui = TreeNode5.getGuard();
        if (!Workspace.isUnrestricted(this.owner)) {
            return;
        }
        // A copy is walked so that detach and delete can change the group's child list without
        // disturbing the loop. The group is removed only if it ends up empty.
        for (TreeNode6 tr2 : new ArrayList<TreeNode6>(group.getChildren())) {
            tr2.detach();
            tr2.delete();
            if (aui == null) return;
        }
        if (group.getChildren().isEmpty()) {
            this.groups.remove(group);
        }
        this.owner.refreshAll();
    }

    /**
     * No restriction check is made here, and the item is not entered in the name index directly.
     */
    public void addItemToGroup(Element group, TreeNode6 item) {
        group.attachHandle(item);
        this.owner.refreshAll();
    }

    /**
     * Names are trimmed, and a blank name skips both registration and the item's children. A clash
     * with a different item is logged, and the item is renamed through makeUniqueName before it is
     * indexed.
     */
    void registerItem(TreeNode6 item) {
        int[] aui = TreeNode5.getGuard();
        String name = item.getName();
        if (name != null && !name.isEmpty()) {
            name = name.trim();
            if (name.isEmpty()) {
                return;
            }
            TreeNode6 existing = this.itemsByName.get(name);
            if (existing != null && existing != item) {
                LogWindow.log(LogLevel.ERROR, Messages.format(ProjectModel.drain[18], name));
                name = this.makeUniqueName(name);
                item.setNameRaw(name);
            }
            this.itemsByName.put(name, item);
            for (TreeNode6 child : item.getChildren()) {
                this.registerItem(child);
                if (aui == null) return;
            }
            this.invalidateItemCache();
        }
    }

    /**
     * Drops every key that maps to the item, not only its current name, so older names are removed
     * as well, then recurses into its children.
     */
    void unregisterItem(TreeNode6 item) {
        int[] aui = TreeNode5.getGuard();
        String name = item.getName();
        if (name != null && !name.isEmpty()) {
            ArrayList<String> keysToRemove = new ArrayList<String>();
            for (Map.Entry<String, TreeNode6> entry : this.itemsByName.entrySet()) {
                if (entry.getValue().equals(item)) {
                    keysToRemove.add(entry.getKey());
                }
            }
            for (String key : keysToRemove) {
                this.itemsByName.remove(key);
            }
            for (TreeNode6 child : item.getChildren()) {
                this.unregisterItem(child);
                if (aui == null) return;
            }
            this.invalidateItemCache();
        }
    }

    public boolean isRegistered(TreeNode6 item) {
        if (item == null) {
            return false;
        }
        return this.getItems().contains(item);
    }

    /**
     * The trimmed name is looked up in the main index first, then among the pending items of a
     * load in progress.
     */
    public TreeNode6 findItem(String name) {
        if (name == null) {
            return null;
        }
        if ((name = name.trim()).isEmpty()) {
            return null;
        }
        TreeNode6 item = this.itemsByName.get(name);
        if (item != null) {
            return item;
        }
        if (this.pendingItemsByName != null) {
            return this.pendingItemsByName.get(name);
        }
        return null;
    }

    /**
     * A linear scan of the name index; the first item whose uid matches is returned.
     */
    public TreeNode6 findItemById(int id) {
        int[] aui = TreeNode5.getGuard();
        for (TreeNode6 item : this.itemsByName.values()) {
            if (item.getUid() == id) {
                return item;
            }
            if (aui == null) break;
        }
        return null;
    }

    public int getItemCount() {
        return this.getItems().size();
    }

    /**
     * Writes the sections in order: group definitions, one block per non-empty group, history
     * unless this is a trial edition, then qualifiers, links and overrides for every item.
     */
    public void write(CompactMarkupWriter w, boolean resetId) {
        int[] aui = TreeNode5.getGuard();
        if (resetId) {
            // Builds the flat list before writing when ids are being reset.
            this.getItems();
        }
        w.beginGroup(drain[7]);
        for (Element g : this.groups) {
            g.save(w, resetId);
            if (aui == null) break;
        }
        w.endGroup();
        for (Element g : this.groups) {
            if (g.getChildren().isEmpty() && aui != null) continue;
            w.beginGroup(drain[4]);
            for (TreeNode6 tr2 : g.getChildren()) {
                tr2.writeTo(w, resetId);
                if (aui == null) break;
            }
            w.endGroup();
            if (aui == null) break;
        }
        if (!EditionConfig.isTrial()) {
            w.beginGroup(drain[15]);
            this.owner.getHistoryStack().write(w, resetId);
            w.endGroup();
        }
        w.beginGroup(drain[6]);
        for (TreeNode6 tr2 : this.getItems()) {
            tr2.writeQualifiers(w, resetId);
            if (aui == null) break;
        }
        w.endGroup();
        w.beginGroup(drain[5]);
        for (TreeNode6 tr2 : this.getItems()) {
            tr2.writeLinks(w, resetId);
            if (aui == null) break;
        }
        w.endGroup();
        w.beginGroup(drain[11]);
        for (TreeNode6 tr2 : this.getItems()) {
            tr2.writeOverrides(w, resetId);
            if (aui == null) return;
        }
        w.endGroup();
    }

    /**
     * A trailing "_N" is taken as the counter, and the next free number is chosen. "pump" gives
     * "pump_2"; "pump_3" gives "pump_4", or "pump_5" if "pump_4" is taken. The digit scan stops
     * before index 0, so "12" keeps its whole text as prefix and gives "12_2".
     */
    public String makeUniqueName(String base) {
        int[] aui = TreeNode5.getGuard();
        String prefix = base;
        int counter = 1;
        int end = base.length();
        // find where the trailing digits start
        for (int i2 = base.length() - 1; i2 > 0; --i2) {
            if (!Character.isDigit(base.charAt(i2))) {
                end = i2 + 1;
                break;
            }
        }
        if (end < base.length() && base.charAt(end - 1) == '_') {
            prefix = base.substring(0, end - 1);
            counter = Integer.parseInt(base.substring(end));
        }
        String candidate;
        do {
            candidate = prefix + '_' + ++counter;
        } while (this.itemsByName.get(candidate) != null);
        return candidate;
    }

    /**
     * Runs once until reset. It works on a copy of the item list, commits every item's secondary
     * state, then commits the collected active items. A failure in either phase is wrapped, and
     * the rest of that phase is skipped.
     */
    public void resolve() {
        int[] aui = TreeNode5.getGuard();
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        ArrayList<TreeNode6> snapshot = new ArrayList<TreeNode6>(this.getItems());
        ArrayList<TreeNode6> active = new ArrayList<TreeNode6>();
        for (TreeNode6 item : snapshot) {
            item.collectActive(active);
            if (aui == null) break;
        }
        try {
            for (TreeNode6 item : snapshot) {
                item.commitSecondary();
                if (aui == null) break;
            }
        }
        catch (Exception e) {
            AppLog.wrap(e);
        }
        try {
            HashSet<TreeNode6> seen = new HashSet<TreeNode6>();
            for (TreeNode6 item : active) {
                if (aui == null) return;
                // Repeats toggle: in [a, a, a] the first a is committed, the second is removed
                // from the set, and the third is committed again.
                if (seen.add(item)) {
                    item.commitActive();
                } else {
                    seen.remove(item);
                }
            }
        }
        catch (Exception e) {
            AppLog.wrap(e);
        }
    }

    public void onReady() {
    }

    public void convertAll(Unit from, Unit to) {
        int[] aui = TreeNode5.getGuard();
        for (TreeNode6 tr2 : this.getItems()) {
            tr2.copyOverride(from, to);
            if (aui == null) break;
        }
    }

    /**
     * Despite the name, this removes each item's override for the given unit.
     */
    public void refreshAll(Unit unit) {
        int[] aui = TreeNode5.getGuard();
        for (TreeNode6 tr2 : this.getItems()) {
            tr2.removeOverride(unit);
            if (aui == null) break;
        }
    }

    /**
     * The same filter as getAvailableItems, but it keeps items that report themselves active.
     */
    public List<TreeNode6> getFilteredItems() {
        int[] aui = TreeNode5.getGuard();
        ArrayList<TreeNode6> filtered = new ArrayList<TreeNode6>();
        for (TreeNode6 item : this.getItems()) {
            if (!item.isValid() && aui != null) continue;
            if (item.hasChildren() && aui != null) continue;
            if (item.isActive()) {
                filtered.add(item);
            }
            if (aui == null) break;
        }
        return filtered;
    }

    public void convertBack(Unit from, Unit to) {
        int[] aui = TreeNode5.getGuard();
        for (TreeNode6 tr2 : this.getItems()) {
            tr2.copyOverrideTo(from, to);
            if (aui == null) break;
        }
    }

    public boolean isRegisteredName(TreeNode6 item) {
        return this.itemsByName.containsKey(item.getName());
    }

    /**
     * Lets the next resolve call commit the items again.
     */
    public void reset() {
        this.initialized = false;
    }
}
