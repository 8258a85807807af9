/*
 * Groups tags (TreeNode3) and entries (Node2) under a name, and also tracks the Topic registries
 * that its entries belong to. Items come in through addItem, addTag or addEntry. contains checks
 * an item directly first and then through its node view or delegate. writeTo emits the name, the
 * tag identifiers and, for each category, that category's entry identifiers as comma-joined text,
 * and readFrom resolves such text back into objects. Equality, hashing and ordering use only the
 * name, so renaming with setName changes how an instance behaves as a key.
 */
package app.tree;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A collection of associated nodes and tags
 * which may be referred to by a particular name.
 */
public class NamedGroup implements Comparable {
    private final Set<TreeNode3> tags = new HashSet<>();
    private final Set<Node2> entries = new HashSet<>();
    /**
     * Holds the registry of each entry added through addEntry, so writeTo can group entries by
     * category. Only clear removes from it.
     */
    private final Set<Topic> categories = new HashSet<>();
    private String name;
    /**
     * May be null. readFrom then resolves categories through Topic.getOrAdd instead of the
     * workspace.
     */
    private final Workspace parent;
    private boolean enabled;

    public NamedGroup(String name, Workspace parent) {
        this.name = name;
        this.parent = parent;
        this.enabled = true;
    }

    /**
     * The TreeNode3 test runs first, so an object that is both types is stored as a tag. Other
     * items are logged with their class and not stored.
     */
    public void addItem(TreeItem item) {
        if (item instanceof TreeNode3)
            addTag((TreeNode3) item);
        else if (item instanceof Node2)
            addEntry((Node2) item);
        else
            AppLog.printPair(labels[8], item.getClass());
    }

    public void addTag(TreeNode3 tag) {
        this.tags.add(tag);
    }

    public void addEntry(Node2 entry) {
        this.entries.add(entry);
        this.categories.add(entry.getRegistry());
    }

    public void clear() {
        tags.clear();
        entries.clear();
        categories.clear();
    }

    /**
     * Order of checks: as a tag, as an entry, then through the node view, then through the
     * delegate. A ClassCastException from either cast is swallowed, so the next check runs.
     */
    public boolean contains(TreeItem clicked) {
        // the item itself may be a tag or an entry; a failed cast just falls through
        try {
            TreeNode3 item = (TreeNode3) clicked;
            if (containsTag(item))
                return true;
        } catch (Exception e) {
        }
        try {
            Node2 entry = (Node2) clicked;
            if (containsEntry(entry))
                return true;
        } catch (Exception e) {
        }
        TreeNode3 node = clicked.getNodeView();
        GroupNode2 selection = clicked.getDelegate();
        // A non-null node view decides the result alone; the delegate is then not consulted.
        if (node != null)
            return containsTag(node);
        else if (selection != null)
            return containsEntry(selection);
        else
            AppLog.printPair(labels[9], clicked.getClass());
        return false;
    }

    public boolean containsTag(TreeNode3 tag) {
        return tags.contains(tag);
    }

    public boolean containsEntry(Node2 entry) {
        return entries.contains(entry);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void disable() {
        this.enabled = false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so an instance of a subclass never equals a NamedGroup.
        if (o == null || getClass() != o.getClass()) return false;
        NamedGroup group = (NamedGroup) o;
        return Objects.equals(name, group.name);
    }

    @Override
    public int hashCode() {
        return (name != null ? name.hashCode() : 0);
    }

    @Override
    public int compareTo(Object o) {
        // Casts without checking, so comparing with any other type throws ClassCastException. The
        // order matches equals, since both depend only on the name.
        return this.name.compareTo(((NamedGroup) o).getName());
    }


    /**
     * Eleven slots. The first unpack starts at 0 and returns the next free index, and the second
     * fills on from there.
     */
    private static final String[] labels;

    static {
        String[] decoded = new String[11];
        int count = unpack("", 4, 72, decoded, 0);
        unpack("", 17, 9, decoded, count);
        labels = decoded;
    }

    /**
     * Splits the encoded text into chunks, each one after the first preceded by its length,
     * stores them unmasked from the given position on and returns the next free position.
     */
    private static int unpack(String encoded, int chunkLength, int key, String[] target, int count) {
        int pos = 0;
        while (true) {
            if (encoded.isEmpty()) return count;
            target[count++] = unmask(encoded.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= encoded.length())
                return count;
            chunkLength = encoded.charAt(pos++);
        }
    }

    private static String unmask(String chunk, int key) {
        // Same scheme as the other unmask helpers, but this mask table differs, so labels encoded
        // for another class would not decode here.
        int[] mask = {31, 3, 40, 6, 24, 58, 67};
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            if (chunk.isEmpty()) return chunk;
            chars[i] ^= key ^ mask[i % 7];
        } while (++i < chars.length);
        return new String(chars).intern();
    }

    /**
     * The name is written first. The tag section appears only when there are tags. For each
     * category, only that category's entries are joined, and the category section is skipped when
     * none match. Every identifier gets a trailing comma: tags "a" and "b" give "a," and "b," in
     * HashSet iteration order, which is not fixed.
     */
    void writeTo(CompactMarkupWriter out) {
        out.beginGroup(labels[6]);
        out.putString(labels[0], name);
        if (tags.size() > 0) {
            out.beginGroup(labels[5]);
            StringBuilder linkString = new StringBuilder();
            for (TreeNode3 tag : tags)
                linkString.append(tag.getIdentifier()).append(',');
            out.endSection(linkString.toString());
            out.writeComment(labels[1]);
        }
        for (Topic file : categories) {
            StringBuilder linkString = new StringBuilder();
            for (Node2 entry : entries)
                if (entry.getRegistry() == file)
                    linkString.append(entry.getIdentifier()).append(',');
            if (linkString.length() > 0) {
                out.beginGroup(labels[7]);
                out.putString(labels[4], file.getName());
                out.endSection(linkString.toString());
                out.writeComment(labels[10]);
            }
        }
        out.writeComment(labels[2]);
    }

    void readFrom(Node src) {
        // Tag names resolve against the default registry, not the parent workspace. Unknown names
        // are reported and left out.
        Node nodes = src.firstElementByName(labels[1]);
        if (nodes != null) {
            Registry reg = AppRegistry.getDefaultSet();
            for (String name : Splitter.split(nodes.outerHtml(), ',')) {
                TreeNode3 tag = reg.findNode(name);
                if (tag == null)
                    LogWindow.reportMissingF(name);
                else
                    addTag(tag);
            }
        }
        for (Node item : src.childElementsByName(labels[10])) {
            Topic file = null;
            // Without a workspace, the category is fetched or created by Topic.getOrAdd. With one,
            // findFile may return null, and that category element is then skipped entirely.
            if (parent == null) {
                file = Topic.getOrAdd(item.putAttribute(labels[3], ""));
            } else {
                file = parent.findFile(item.putAttribute(labels[3], ""));
            }
            if (file == null)
                continue;
            for (String text : Splitter.split(item.outerHtml(), ',')) {
                // Entries are fetched or created under the category. A null result is logged with
                // the category and the text and is not added.
                Node2 node = file.getOrCreateChild(text);
                if (node == null) {
                    LogWindow.logFrom(file, text);
                } else
                    addEntry(node);
            }
        }
    }

    /**
     * Returns the live set, so changes made through it alter this group.
     */
    public Set<TreeNode3> getTags() {
        return tags;
    }

    public Set<Node2> getEntries() {
        return entries;
    }
}
