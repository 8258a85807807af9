package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the built-in entries and the entries loaded from configuration,
 * indexed by key.
 */
public class ItemRegistry {

    // Localized section title
    public static final String sectionTitle;
    // Built-in entries, one per index
    private static final TypeNode[] items;
    // Top-level entries
    private static final List<TypeNode> itemList;
    private static final Map<String, TypeNode> itemsByName;
    // Flattened entries, built on first use
    private static final List<TypeNode> cachedList;
    private static final Map<String, TypeNode> itemsByKey;
    // Provides names for external entries
    private static Settings translator;
    // Decoded string constants
    private static final String[] strings;

    static {
        String[] decoded = new String[15];
        int index = 0;
        String data = "";
        int length = data.length();
        char chunk = '\u0005';
        int pos = -1;
        int seed = 90;
        boolean lastPart = false;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                int salt;
                switch (j % 7) {
                    case 0:
                        salt = 14;
                        break;
                    case 1:
                        salt = 35;
                        break;
                    case 2:
                        salt = 62;
                        break;
                    case 3:
                        salt = 115;
                        break;
                    case 4:
                        salt = 117;
                        break;
                    case 5:
                        salt = 85;
                        break;
                    default:
                        salt = 74;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ salt));
                j++;
            } while (j < chars.length);
            decoded[index++] = new String(chars).intern();
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // the remaining strings come from a second block with another seed
            data = "";
            length = data.length();
            chunk = '\t';
            pos = -1;
            seed = 111;
            lastPart = true;
        }
        strings = decoded;

        sectionTitle = Messages.localize(strings[5], TextCase.Upper);
        itemList = new ArrayList<>();
        itemsByName = new HashMap<>();
        cachedList = new ArrayList<>();
        itemsByKey = new HashMap<>();
        int count = TierTable.count();
        items = new TypeNode[count];
        for (int i = 0; i < count; i++) {
            String key = String.valueOf(i);
            String title = String.format(strings[3], Messages.localize(strings[4], TextCase.Sentence), i);
            registerItem(i, new TypeNode(key, title, null, i));
        }
    }

    /**
     * Returns the label of the built-in entry at the given index; if there is none, returns the index as text.
     */
    public static String nameOf(int i) {
        try {
            return items[i].getLabel();
        } catch (Exception ex) {
            return String.valueOf(i);
        }
    }

    private static void loadItems(Node parent) {
        int[] guard = TreeNode5.getGuard();
        if (!itemsByName.isEmpty()) {
            return;
        }
        for (Node item : parent.childElementsByNames(strings[9])) {
            loadItem(item);
            if (guard == null) break;
        }
    }

    private static void loadItem(Node item) {
        int i = item.getIntAttribute(strings[8], 0);
        if (i < 0) {
            i = 0;
        }
        if (i >= TierTable.count()) {
            i = TierTable.count() - 1;
        }
        String src = item.outerHtml();
        String[] pair = StringChecks.splitPair(src);
        String key = pair[0];
        if (StringChecks.isBlank(key)) {
            key = String.valueOf(i);
        }
        String name = pair[1];
        registerItem(i, new TypeNode(key, name, null, i));
        itemsByName.put(key, items[i]);
    }

    private static void registerItem(int i, TypeNode item) {
        items[i] = item;
        String s = String.valueOf(i);
        registerKey(s, item);
    }

    /**
     * Initializes entries from configuration.
     * Only the built-in entries remain when no configuration section is found.
     */
    public static void initialize(Node root, Settings translations) {
        int[] guard = TreeNode5.getGuard();
        translator = translations;
        if (root == null) {
            return;
        }

        Node settingsRoot = root.firstElementByName(strings[2]);
        if (settingsRoot == null) {
            settingsRoot = root.firstElementByName(strings[1]);
        }
        if (settingsRoot == null) {
            return;
        }

        loadItems(settingsRoot);

        // collects the entries of the configuration section
        for (Node entry : settingsRoot.childElementsByNames(strings[14], strings[12])) {
            TypeNode item = new TypeNode(null, entry, translations);
            itemList.add(item);
            registerKey(item.getFullName(), item);
            if (guard == null) break;
        }
    }

    public static void reload(Node root) {
        int[] guard = TreeNode5.getGuard();
        Node settingsRoot = null;
        try {
            settingsRoot = root.firstElementByName(strings[5]);
            if (settingsRoot == null) {
                settingsRoot = root.firstElementByName(strings[7]).firstElementByName(strings[5]);
            }
        }
        catch (Exception ex) {
        }
        if (settingsRoot == null) {
            return;
        }

        itemList.clear();
        itemsByKey.clear();
        loadItems(settingsRoot);

        // collects the entries of the configuration section
        for (Node entry : settingsRoot.childElementsByName(strings[13])) {
            var item = TypeNode.loadNode(null, entry);
            if (item != null) {
                itemList.add(item);
                registerKey(item.getFullName(), item);
            }
            if (guard == null) break;
        }
    }

    static void registerKey(String key, TypeNode item) {
        itemsByKey.put(key, item);
        item.addAlias(key);
    }

    public static List<TypeNode> getItems() {
        return itemList;
    }

    /**
     * Returns all entries flattened into one list, built on first use.
     */
    public static List<TypeNode> getSortedItems() {
        int[] guard = TreeNode5.getGuard();
        if (!cachedList.isEmpty()) {
            return cachedList;
        }
        for (TypeNode item : itemList) {
            item.collectTree(cachedList);
            if (guard == null) break;
        }
        return cachedList;
    }

    /**
     * Finds an entry by its registered key or by the full name of a built-in entry.
     */
    public static TypeNode findItem(String key) {
        int[] guard = TreeNode5.getGuard();
        if (key == null) {
            return null;
        }

        String normalized = key.trim();
        if (normalized.isEmpty()) {
            return null;
        }

        var item = itemsByKey.get(normalized);
        if (item != null) {
            return item;
        }
        // falls back to the built-in entries, ignoring case
        for (TypeNode candidate : items) {
            if (candidate.getFullName().equalsIgnoreCase(normalized)) {
                return candidate;
            }

            if (guard == null) break;
        }

        return null;
    }

    public static TypeNode itemAt(int level) {
        try {
            return items[level];
        } catch (Exception ex) {
            return null;
        }
    }

    public static TypeNode getItemByName(String key) {
        return itemsByName.get(key);
    }

    /**
     * Finds the closest matching entry by walking up the key path.
     */
    public static TypeNode findNearest(String key) {
        int[] guard = TreeNode5.getGuard();
        while (key != null && !key.isEmpty()) {
            var item = itemsByKey.get(key);
            if (item != null) {
                return item;
            }
            int pos = key.lastIndexOf('.');
            if (pos <= 0 && guard != null) {
                break;
            }
            key = key.substring(0, pos);

            if (guard == null) break;
        }
        return null;
    }

    public static void addItem(TypeNode parent, TypeNode item) {
        String key = item.getFullName();
        int[] guard = TreeNode5.getGuard();
        registerKey(key, item);
        if (parent == null) {
            itemList.add(item);
            if (guard == null) {
                parent.addChild(item);
            }
        } else {
            parent.addChild(item);
        }

        cachedList.clear();
    }

    // Returns the level of the last built-in entry in the collection,
    // otherwise the highest level in the collection (-1 when empty)
    public static int maxIndex(Collection<TypeNode> collection) {
        int[] guard = TreeNode5.getGuard();
        int maxLevel = -1;
        int start = 0;
        Iterator<TypeNode> iterator = collection.iterator();
        while (iterator.hasNext()) {
            int max = Math.max(maxLevel, iterator.next().getLevel());
            if (guard == null) {
                start = max;
                break;
            }
            maxLevel = max;
        }
        for (int i = start; i < items.length; i++) {
            TypeNode item = items[i];
            boolean inSet = collection.contains(item);
            if (guard == null) {
                return inSet ? 1 : 0;
            }
            if (inSet) {
                maxLevel = item.getLevel();
            }
        }
        return maxLevel;
    }

    /**
     * Checks whether the given entry is one of the built-in entries.
     */
    public static boolean containsItem(TypeNode item) {
        int[] guard = TreeNode5.getGuard();
        for (TypeNode candidate : items) {
            boolean same = candidate.equals(item);
            if (guard == null) {
                return same;
            }
            if (same) {
                return true;
            }

            if (guard == null) break;
        }
        return false;
    }

    // Creates and registers an external entry for the key, placed under the built-in entry at the given index
    static ExternalTypeNode createAlias(String key, int baseLevel) {
        String name = null;

        if (translator != null) {
            name = translator.getValueOrDefault(key, null);
        }

        if (name == null) {
            name = Messages.localize(strings[11], key);
        }

        var parent = itemAt(baseLevel);
        var alias = new ExternalTypeNode(key, name, parent, baseLevel);
        itemsByKey.put(key, alias);
        return alias;
    }

    /**
     * Replaces built-in entries with the ones declared in the given configuration.
     */
    public static void loadCategories(Node root) {

        int[] guard = TreeNode5.getGuard();
        AppLog.printPair(strings[10], itemsByName);

        for (Node classNode : root.childElementsByNames(strings[6])) {
            for (Node item : classNode.childElementsByName(strings[4])) {
                int i = item.getIntAttribute(strings[0], 0);
                if (guard == null) break;

                if (i < 0) {
                    i = 0;
                }
                if (i >= TierTable.count()) {
                    i = TierTable.count() - 1;
                }
                String src = item.outerHtml();
                String[] pair = StringChecks.splitPair(src);
                String key = pair[0];
                if (StringChecks.isBlank(key)) {
                    key = String.valueOf(i);
                }
                String name = pair[1];
                registerItem(i, new TypeNode(key, name, null, i));
                itemsByName.put(key, items[i]);

                if (guard == null) break;
            }

            if (guard == null) break;
        }
    }
}
