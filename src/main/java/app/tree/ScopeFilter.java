/*
 * Keeps an ordered list of tree items plus a set of extra column nodes, some fixed and some built
 * from topics, and serves lookups, filtered views and persistence over them. Changes made here go
 * through setItems or addItem, which call refresh to rebuild visibleItems as the items followed by
 * the extras and to renumber indices and parent links. Reads through getItems, findItem and the
 * accessors built on them first run loadDefaults, so an empty list is filled from stored names or
 * two default items before use. Items are written to a markup writer, read back from a node, and
 * saved to or loaded from the database as item rows plus detail rows for tags and dates, and
 * loading sorts nodes by depth so parents come before children.
 */
package app.tree;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScopeFilter {
    /**
     * Upper-cased label returned by toString, computed once in the static initializer from the
     * string table.
     */
    private static final String            displayName;
    private final Workspace                owner;
    /**
     * Items in tree order, kept in step with indices and parent links by refresh; getItems hands
     * out this same list, so changes made through it skip refresh.
     */
    private final List<TreeNode4>          items          = new ArrayList();
    /**
     * Fixed columns enabled by settings plus one node per topic column, placed after the items in
     * visibleItems with indices that continue the item numbering.
     */
    private final List<TreeNode4>          extras         = new ArrayList();
    /**
     * Six fixed column nodes, each tagged with addFlag in the constructor; addItem refuses any
     * node whose hasFlags is true, so these appear only through extras.
     */
    private final TreeNode4                primaryColumn;
    private final TreeNode4                secondaryColumn;
    private final TreeNode4                tertiaryColumn;
    private final TreeNode4                quaternaryColumn;
    private final TreeNode4                quinaryColumn;
    private final TreeNode4                senaryColumn;
    /**
     * Items followed by extras, rebuilt from scratch by each refresh; findByName and getItem
     * search this list, so extras are found by name too.
     */
    private final List<TreeNode4>          visibleItems   = new ArrayList();
    /**
     * Topic name to the set of its column names, filled in the constructor and read by filterItems
     * to decide which topic columns belong to a filter.
     */
    private final Map<String, Set<String>> groupsByKey    = new HashMap();
    /**
     * Filled by the static initializer and read by position throughout the class.
     */
    private static final String[]          strings;

    // Decodes the packed string table: two packed parts, each a run of length-prefixed chunks.
    static {
        String[] decoded = new String[70];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 10;
        int position = -1;
        int salt = 120;
        boolean secondPart = false;

        while (true) {
            if (packed.isEmpty()) break;
            position++;
            // The increment steps past the length character that precedes each later chunk;
            // starting from -1 puts the first chunk at offset 0.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 119;
                }

                // Each character is XORed with the salt combined with a mask picked by position
                // modulo 7, so the mask pattern repeats every seven characters.
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            // When data remains, the character right after this chunk holds the next chunk's
            // length.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            // Once the first part runs out, the state is reset for the second part with its own
            // starting chunk length and salt; the end of the second part stops the loop.
            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = 4;
            position = -1;
            salt = 118;
            secondPart = true;
        }

        strings = decoded;
        // Reads strings, so it has to stay after the assignment just above.
        displayName = Messages.convertCase(strings[41], TextCase.Upper);
    }

    /**
     * Returns the label computed in the static initializer, the same for every instance.
     */
    public String toString() {
        return displayName;
    }

    /**
     * Builds the six fixed columns, records each topic's column names, then calls setItems with an
     * empty list so refresh numbers the extras and fills visibleItems.
     */
    public ScopeFilter(Workspace owner) {
        String key = TreeItem.getKey();
        this.owner = owner;
        this.primaryColumn = new TreeNode4(Messages.lookup(strings[36]), Messages.lookup(strings[6]), owner);
        this.primaryColumn.addFlag(strings[69]);
        // Each fixed column is always created but joins extras only when its setting is enabled,
        // so the getters return it even when it is not listed.
        if (Messages.isEnabled(strings[2])) {
            this.extras.add(this.primaryColumn);
        }

        this.secondaryColumn = new TreeNode4(strings[32], Messages.lookupPair(strings[30], strings[13]), owner);
        this.secondaryColumn.addFlag(strings[27]);
        if (Messages.isEnabled(strings[58])) {
            this.extras.add(this.secondaryColumn);
        }

        this.tertiaryColumn = new TreeNode4(strings[23], Messages.lookupPair(strings[51], strings[45]), owner);
        this.tertiaryColumn.addFlag(strings[62]);
        if (Messages.isEnabled(strings[0])) {
            this.extras.add(this.tertiaryColumn);
        }

        this.quaternaryColumn = new TreeNode4(strings[21], Messages.lookupPair(strings[24], strings[61]), owner);
        this.quaternaryColumn.addFlag(strings[47]);
        if (Messages.isEnabled(strings[10])) {
            this.extras.add(this.quaternaryColumn);
        }

        this.quinaryColumn = new TreeNode4(strings[55], Messages.lookupPair(strings[54], strings[7]), owner);
        this.quinaryColumn.addFlag(strings[34]);
        if (Messages.isEnabled(strings[28])) {
            this.extras.add(this.quinaryColumn);
        }

        this.senaryColumn = new TreeNode4(strings[37], Messages.lookupPair(strings[66], strings[3]), owner);
        this.senaryColumn.addFlag(strings[38]);
        if (Messages.isEnabled(strings[25])) {
            this.extras.add(this.senaryColumn);
        }

        // Each topic's column-name set is stored before its nodes are made, so filterItems can
        // test membership for every topic.
        Iterator topics = Topic.getAllTopics().iterator();

        while(true) {
            Iterator names;
            Topic topic;
            while(true) {
                if (!topics.hasNext()) {
                    // Runs once the topics are exhausted; the empty list still triggers refresh,
                    // which puts every extra into visibleItems with indices from 0.
                    this.setItems(Collections.emptyList());
                    break;
                }

                topic = (Topic)topics.next();
                List columnNames = DefinitionRegistry.getColumnNames(topic.getName());
                this.groupsByKey.put(topic.getName(), new HashSet(columnNames));
                names = columnNames.iterator();
                if (key != null) {
                    break;
                }

                // With a null key each column name becomes its own node, using the name as both
                // flag and memo; the memo is what filterItems checks against the topic's set.
                while(names.hasNext()) {
                    String columnName = (String)names.next();
                    TreeNode4 column = new TreeNode4(columnName, DefinitionRegistry.getValue(topic.getName(), columnName), this.owner);
                    column.addFlag(columnName);
                    column.setMemo(columnName);
                    this.extras.add(column);
                    if (key != null) {
                        break;
                    }
                }

                if (key != null) {
                    break;
                }
            }

            return;
        }
    }

    /**
     * Copies the contents instead of keeping the caller's list, so later changes to the argument
     * do not reach this filter.
     */
    public void setItems(List<TreeNode4> items) {
        this.items.clear();
        this.items.addAll(items);
        this.refresh();
    }

    /**
     * Null and flagged nodes are ignored without a refresh; each accepted node triggers a full
     * rebuild, so adding n items costs n refreshes.
     */
    public void addItem(TreeNode4 item) {
        if (item != null && !item.hasFlags()) {
            this.items.add(item);
            this.refresh();
        }
    }

    /**
     * With a null key from TreeItem.getKey(), items get indices 0..n-1 and each item's parent is
     * the one before it, the first having none; extras get indices n, n+1 and no parent. For 3
     * items and 2 extras: items 0, 1, 2 with parents none, item 0, item 1; extras 3 and 4 with no
     * parent.
     */
    private void refresh() {
        String key = TreeItem.getKey();
        this.visibleItems.clear();
        int index = 0;
        TreeNode4 current = null;
        boolean pending;

        while(true) {
            if (index < this.items.size()) {
                TreeNode4 item = (TreeNode4)this.items.get(index);
                current = item;
                if (key != null) {
                    pending = true;
                    break;
                }

                if (current == null) {
                    AppLog.printLine(strings[16]);
                }

                item.setIndex(index);
                if (index == 0) {
                    item.setParent((TreeNode4)null);
                    if (key != null) {
                        item.setParent((TreeNode4)this.items.get(index - 1));
                    }
                } else {
                    item.setParent((TreeNode4)this.items.get(index - 1));
                }

                ++index;
                if (key == null) {
                    continue;
                }
            }

            // Items go in before extras, so each extra's index matches its position in
            // visibleItems.
            this.visibleItems.addAll(this.items);
            index = 0;
            pending = false;
            break;
        }

        while(true) {
            if (pending) {
                current.setParent((TreeNode4)null);
                ++index;
                if (key != null) {
                    return;
                }

                if (key == null) {
                    pending = false;
                    continue;
                }
            } else if (index < this.extras.size()) {
                TreeNode4 extra = (TreeNode4)this.extras.get(index);
                // Extra indices continue after the items: with 3 items, the first extra gets index
                // 3.
                extra.setIndex(this.items.size() + index);
                current = extra;
                pending = true;
                continue;
            }

            break;
        }

        this.visibleItems.addAll(this.extras);
        // Runs on every refresh, including the one after each single addItem.
        this.owner.markDirty();
        this.owner.dropOptions();
    }

    /**
     * Out-of-range indices, negative ones included, give null instead of an exception; positions
     * count items first, then extras.
     */
    public TreeNode4 getItem(int index) {
        try {
            return (TreeNode4)this.visibleItems.get(index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does work only while items is empty: it parses stored names, skipping any that do not parse,
     * and if nothing was added it adds two default items. Called from getItems and findItem, so
     * any read can populate the list.
     */
    private void loadDefaults() {
        String key = TreeItem.getKey();
        boolean changed = false;

        load:
        {
            if (this.items.isEmpty()) {
                List storedNames = Messages.getStoredNames();
                if (storedNames != null && !storedNames.isEmpty()) {
                    Iterator iterator = storedNames.iterator();

                    while(iterator.hasNext()) {
                        String storedName = (String)iterator.next();
                        TreeNode4 item = TreeNode4.parse(this.owner, storedName);
                        if (key != null) {
                            break load;
                        }

                        if (item != null) {
                            this.addItem(item);
                        }

                        if (key != null) {
                            break;
                        }
                    }
                }

                // Set even when there are no stored names, which forces the final refresh.
                changed = true;
            }
        }

        if (this.items.isEmpty()) {
            this.addItem(new TreeNode4(strings[15], Messages.lookup(strings[64]), this.owner));
            this.addItem(new TreeNode4(strings[48], Messages.lookup(strings[59]), this.owner));
            changed = true;
        }

        if (changed) {
            this.refresh();
        }

    }

    public TreeNode4 getPrimaryColumn() {
        return this.primaryColumn;
    }

    public TreeNode4 getSecondaryColumn() {
        return this.secondaryColumn;
    }

    /**
     * Unlike findByName, a null or empty name gives null rather than TreeNode4.NONE, and defaults
     * are loaded before searching.
     */
    public TreeNode4 findItem(String name) {
        if (name != null && !name.isEmpty()) {
            this.loadDefaults();
            return this.findByName(name);
        } else {
            return null;
        }
    }

    /**
     * Returns TreeNode4.NONE for a null or empty name and for one equal to strings[68] ignoring
     * case; otherwise the first node in visibleItems, extras included, whose name matches exactly
     * with case, or null. Loads no defaults itself.
     */
    public TreeNode4 findByName(String name) {
        String key = TreeItem.getKey();
        if (name != null && !name.isEmpty()) {
            if (!name.equalsIgnoreCase(strings[68])) {
                Iterator iterator = this.visibleItems.iterator();

                while(iterator.hasNext()) {
                    TreeNode4 item = (TreeNode4)iterator.next();
                    if (item.getName().equals(name)) {
                        return item;
                    }

                    if (key != null) {
                        break;
                    }
                }

                return null;
            } else {
                return TreeNode4.NONE;
            }
        } else {
            return TreeNode4.NONE;
        }
    }

    /**
     * Goes through getItems, so defaults load first; extras never count as contained.
     */
    public boolean containsItem(TreeNode4 item) {
        return this.getItems().contains(item);
    }

    /**
     * Returns the internal list itself after loadDefaults, not a copy.
     */
    public List<TreeNode4> getItems() {
        this.loadDefaults();
        return this.items;
    }

    /**
     * Reads index 0 directly, so it throws if the list is still empty after loadDefaults.
     */
    public TreeNode4 getFirst() {
        return (TreeNode4)this.getItems().get(0);
    }

    /**
     * Any failure reading the last element falls back to element 0.
     */
    public TreeNode4 getLast() {
        List items = this.getItems();

        try {
            return (TreeNode4)items.get(items.size() - 1);
        } catch (Exception e) {
            return (TreeNode4)items.get(0);
        }
    }

    /**
     * Live list rebuilt by refresh; calling it does not trigger loadDefaults.
     */
    public List<TreeNode4> getVisibleItems() {
        return this.visibleItems;
    }

    /**
     * New list of the items, with defaults loaded, followed in extras order by those extras whose
     * names the owner's clipboard reports through hasName.
     */
    public List<TreeNode4> getAllItems() {
        List result = new ArrayList(this.getItems());
        String key = TreeItem.getKey();
        Iterator iterator = this.extras.iterator();

        while(iterator.hasNext()) {
            TreeNode4 extra = (TreeNode4)iterator.next();
            if (this.owner.getClipboard().hasName(extra.getName())) {
                result.add(extra);
            }

            if (key != null) {
                break;
            }
        }

        return result;
    }

    /**
     * A null topic means no filtering, so extras pass through the clipboard check alone.
     */
    public List<TreeNode4> itemsFor(Topic p) {
        return p == null ? this.getAllItems() : this.filterItems(p.getName());
    }

    /**
     * A null or empty filter gives getAllItems. Otherwise each extra passing the clipboard check
     * is added when its memo is in the topic's column set; filterName must then be a topic name
     * recorded by the constructor, because the set from groupsByKey is used without a null check.
     */
    public List<TreeNode4> filterItems(String filterName) {
        String key = TreeItem.getKey();
        if (filterName != null && !filterName.isEmpty()) {
            List result = new ArrayList(this.getItems());
            // These three prefixes return only the items, leaving out every extra, fixed or
            // topic-derived.
            if (filterName.startsWith(strings[18])) {
                return this.logNames(result);
            }

            if (filterName.startsWith(strings[9])) {
                return this.logNames(result);
            }

            if (filterName.startsWith(strings[52])) {
                return this.logNames(result);
            }

            Iterator iterator = this.extras.iterator();

            while(iterator.hasNext()) {
                TreeNode4 extra = (TreeNode4)iterator.next();
                if (key != null) {
                    break;
                }

                if (!this.owner.getClipboard().hasName(extra.getName()) && key == null) {
                    continue;
                }

                if (extra.getMemo() != null && ((Set)this.groupsByKey.get(filterName)).contains(extra.getMemo())) {
                    result.add(extra);
                }

                // For these two prefixes the four fixed columns tertiary through senary qualify as
                // well, and the method returns inside the loop, so only the first extra that
                // passes the clipboard check is examined.
                if (filterName.startsWith(strings[12]) || filterName.startsWith(strings[14])) {
                    if (extra == this.tertiaryColumn) {
                        result.add(this.tertiaryColumn);
                    }

                    if (extra == this.quaternaryColumn) {
                        result.add(this.quaternaryColumn);
                    }

                    if (extra == this.quinaryColumn) {
                        result.add(this.quinaryColumn);
                    }

                    if (extra == this.senaryColumn) {
                        result.add(this.senaryColumn);
                    }

                    return this.logNames(result);
                }

                if (key != null) {
                    break;
                }
            }

            return this.logNames(result);
        } else {
            return this.getAllItems();
        }
    }

    /**
     * Logs the names in the list through AppLog and returns the same list unchanged, so every
     * filterItems result is logged.
     */
    private List<TreeNode4> logNames(List<TreeNode4> items) {
        String key = TreeItem.getKey();
        List names = new ArrayList();
        Iterator iterator = items.iterator();

        while(iterator.hasNext()) {
            TreeNode4 item = (TreeNode4)iterator.next();
            names.add(item.getName());
            if (key != null) {
                return items;
            }

            if (key != null) {
                break;
            }
        }

        AppLog.printPair(strings[26], names);
        return items;
    }

    /**
     * Takes the first element under either of two names, then adds a node for each matching child,
     * each add refreshing; existing items stay and the new ones are appended.
     */
    void loadFromNode(Node node) {
        String key = TreeItem.getKey();
        Node section = node.firstElementByNames(new String[]{strings[41], strings[46]});
        if (section != null) {
            List children = section.childElementsByNames(new String[]{strings[40], strings[8]});
            Iterator iterator = children.iterator();

            while(iterator.hasNext()) {
                Node child = (Node)iterator.next();
                this.addItem(new TreeNode4(child, this.owner));
                if (key != null) {
                    break;
                }
            }
        }

    }

    /**
     * Writes only the items, not the extras, inside one group; through getItems an empty list is
     * written as the defaults.
     */
    void writeTo(CompactMarkupWriter writer, boolean full) {
        String key = TreeItem.getKey();
        writer.beginGroup(strings[22]);
        Iterator iterator = this.getItems().iterator();

        while(iterator.hasNext()) {
            TreeNode4 item = (TreeNode4)iterator.next();
            item.write(writer, full);
            if (key != null) {
                return;
            }

            if (key != null) {
                break;
            }
        }

        writer.endGroup();
    }

    /**
     * Runs two statements first, then batches one item row and some detail rows per item, executes
     * both batches at the end and logs their totals.
     */
    public void saveToDb(DbConnection connection) throws SQLException {
        String key = TreeItem.getKey();
        Statement statement = connection.newStatement();
        SqlHelper.runStatement(connection, statement, strings[41]);
        SqlHelper.runStatement(connection, statement, strings[39]);
        ParameterizedStatement itemStatement = new ParameterizedStatement(connection, strings[41]);
        ParameterizedStatement detailStatement = new ParameterizedStatement(connection, strings[39]);
        int index = 0;

        while(index < this.getItems().size()) {
            TreeNode4 item = (TreeNode4)this.getItems().get(index);
            itemStatement.setString(strings[31], item.getName());
            TreeNode4 parent = item.getParent();
            if (key != null) {
                return;
            }

            // A root item is stored with an empty parent name, which readFromDb treats as having
            // no parent.
            if (parent == null) {
                itemStatement.setString(strings[19], "");
            } else {
                itemStatement.setString(strings[19], parent.getName());
            }

            itemStatement.setString(strings[29], item.getLabel());
            itemStatement.setString(strings[5], item.getNote());
            // Sort order steps by ten from 10: items 0, 1, 2 get 10, 20, 30.
            itemStatement.setInt(strings[33], (index + 1) * 10);
            itemStatement.addBatchOrExecute();
            // Detail rows carry the item's name; one row is added per tag with the tag's name as
            // value, and one for the date if set, formatted with Messages.dateFormat.
            detailStatement.setString(strings[40], item.getName());

            details:
            {
                if (item.getTagSet() != null) {
                    Iterator tags = item.getTagSet().iterator();

                    while(tags.hasNext()) {
                        ConfigItem tag = (ConfigItem)tags.next();
                        detailStatement.setString(strings[56], strings[43]);
                        detailStatement.setString(strings[67], tag.getName());
                        detailStatement.addBatchOrExecute();
                        if (key != null) {
                            break details;
                        }
                    }
                }

                if (item.getDate() != null) {
                    detailStatement.setString(strings[56], strings[50]);
                    detailStatement.setString(strings[67], item.getDate().format(Messages.dateFormat));
                    detailStatement.addBatchOrExecute();
                }

                ++index;
            }

            if (key != null) {
                break;
            }
        }

        itemStatement.executeBatch();
        detailStatement.executeBatch();
        LogWindow.logTotal(strings[41], itemStatement, detailStatement);
    }

    /**
     * Adds one node per row, skipping names already found, then orders the new nodes by depth in
     * the stored parent chain and makes that the item list. Detail rows then attach tags and
     * dates; SQL errors there are only printed, while errors from the main query propagate.
     */
    public void readFromDb(DbConnection connection) throws SQLException {
        String key = TreeItem.getKey();
        Map parentNames = new HashMap();
        QueryDialect dialect = SqlHelper.openDialect(strings[41]);
        ResultSet rows = dialect.query(connection, null, null, connection.quoteIfReserved(strings[60]) + strings[44]);

        while(rows.next()) {
            String name = dialect.readString(rows, strings[57]);
            String label = dialect.readString(rows, strings[20]);
            String parentName = dialect.readString(rows, strings[11]);
            String note = dialect.readString(rows, strings[63]);
            // findByName also searches extras and returns NONE for an empty name, so rows with an
            // empty name or the name of an extra or an earlier row are logged and skipped.
            TreeNode4 item = this.findByName(name);
            if (item != null) {
                LogWindow.logLine(LogLevel.ERROR, Messages.format(strings[4], name));
                if (key == null) {
                    continue;
                }
            }

            item = new TreeNode4(name, label, this.owner);
            item.setNote(note);
            // The parent name is kept per node because a parent may come in a later row and can be
            // looked up only after every row is added.
            parentNames.put(item, parentName);
            this.addItem(item);
            if (key != null) {
                break;
            }
        }

        // parentNames is a HashMap, so these arrays follow hash order rather than row order; the
        // sort below only guarantees depth order.
        TreeNode4[] items = new TreeNode4[parentNames.size()];
        TreeNode4[] parents = new TreeNode4[parentNames.size()];
        int[] depths = new int[parentNames.size()];
        Arrays.fill(depths, -1);
        int index = -1;
        Iterator loaded = parentNames.keySet().iterator();

        while(loaded.hasNext()) {
            TreeNode4 item = (TreeNode4)loaded.next();
            String parentName = (String)parentNames.get(item);
            ++index;
            items[index] = item;
            // A null or empty parent name leaves the slot null, making the node a root of depth 0.
            if (parentName == null) {
                continue;
            }

            if (parentName.isEmpty() && key == null) {
                continue;
            }

            TreeNode4 parent = this.findByName(parentName);
            // A parent name that matches nothing is reported and the node is treated as a root.
            if (parent == null) {
                LogWindow.reportDuplicate(parentName);
                if (key == null) {
                    continue;
                }
            }

            parents[index] = parent;
            if (key != null) {
                break;
            }
        }

        int position = 0;

        // Fills depths for every node; results are cached, so a chain shared by many nodes is
        // walked once.
        while(position < items.length) {
            this.resolveIndex(position, items, parents, depths);
            ++position;
            if (key != null) {
                break;
            }
        }

        // Orders the loaded items by depth so that parents come before their children.
        boolean swapped;
        do {
            swapped = false;

            // Swapping only on strictly greater depth keeps equal-depth nodes in their current
            // order; for depths 2, 0, 1 the first pass gives 0, 1, 2 and the second finds nothing
            // to swap.
            for (int current = 1; current < depths.length; current++) {
                if (depths[current - 1] > depths[current]) {
                    this.swapItems(items, current, current - 1);
                    this.swapItems(parents, current, current - 1);
                    this.swapInts(depths, current, current - 1);
                    swapped = true;
                }
            }
        } while (swapped);

        // Replaces the whole item list with the loaded nodes, dropping items present before the
        // call; refresh then sets each node's parent to the node before it, so the parents array
        // only decides the order.
        this.setItems(Arrays.asList(items));
        // Without the detail table loading ends here, with the items already in place.
        if (connection.lacksTable(strings[53])) {
            return;
        }

        try {
            QueryDialect detailDialect = SqlHelper.openDialect(strings[39]);
            ResultSet detailRows = detailDialect.listTables(connection);

            while(detailRows.next()) {
                String name = detailDialect.readString(detailRows, strings[1]);
                // findItem loads defaults if the list is empty and returns null for an empty name,
                // so such rows are reported and skipped.
                TreeNode4 item = this.findItem(name);
                if (key != null) {
                    return;
                }

                if (item == null) {
                    LogWindow.reportDuplicate(name);
                    if (key == null) {
                        continue;
                    }
                }

                String kind = detailDialect.readString(detailRows, strings[49]);
                String value = detailDialect.readString(detailRows, strings[42]);
                // Kinds are compared ignoring case; a value that resolves to no config item is
                // dropped without a message.
                if (kind.equalsIgnoreCase(strings[35])) {
                    ConfigItem tag = Lookup.resolveItem(this.owner, value);
                    if (tag != null) {
                        item.getTagSet().add(tag);
                    }
                }

                if (kind.equalsIgnoreCase(strings[65])) {
                    try {
                        // A date that fails to parse is logged with the name and value, and the
                        // row has no other effect.
                        item.setDate(value);
                    } catch (Exception e) {
                        LogWindow.logFormat(LogLevel.ERROR, strings[17], name, value);
                    }
                }

                if (key != null) {
                    return;
                }
            }
        } catch (SQLException e) {
            // Only SQL errors while reading details land here; the items loaded above remain.
            AppLog.printObject(e);
        }
    }

    // Depth of an item in its parent chain, cached in indices (-1 = not yet computed).
    private int resolveIndex(int item, TreeNode4[] items, TreeNode4[] parents, int[] indices) {
        String key = TreeItem.getKey();
        // Recurses to the parent's slot and adds one: for A a root, B under A and C under B,
        // depths come out 0, 1, 2. A parent not among the loaded nodes maps to slot 0 through
        // indexOf, so its depth comes from whichever node is first.
        if (indices[item] < 0) {
            if (parents[item] == null) {
                indices[item] = 0;
                if (key != null) {
                    indices[item] = 1 + this.resolveIndex(this.indexOf(parents[item], items), items, parents, indices);
                }
            } else {
                indices[item] = 1 + this.resolveIndex(this.indexOf(parents[item], items), items, parents, indices);
            }
        }

        return indices[item];
    }

    /**
     * Matches by identity, not equals, and returns 0 rather than -1 when the node is absent.
     */
    private int indexOf(TreeNode4 item, TreeNode4[] items) {
        String key = TreeItem.getKey();
        int index = 0;

        while(index < items.length) {
            if (items[index] == item) {
                return index;
            }

            ++index;
            if (key != null) {
                break;
            }
        }

        return 0;
    }

    /**
     * Used in step with swapItems so that items, parents and depths stay aligned during the sort.
     */
    private void swapInts(int[] array, int first, int second) {
        int value = array[first];
        array[first] = array[second];
        array[second] = value;
    }

    private void swapItems(TreeNode4[] array, int first, int second) {
        TreeNode4 value = array[first];
        array[first] = array[second];
        array[second] = value;
    }

    /**
     * Returns the internal list; changes made to it show in visibleItems only after the next
     * refresh.
     */
    public List<TreeNode4> getExtras() {
        return this.extras;
    }
}
