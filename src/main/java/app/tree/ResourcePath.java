package app.tree;

import java.util.Objects;

/**
 * A path to an item in the tree structure. A resource path either names a key with a
 * version, or an entity with optional content and meta data.
 */
public class ResourcePath {

    // Either key and version are set, or entity, content and meta
    private TreeNode6 key;
    private TreeNode5 entity;
    private Asset version;
    private TreeItem content;
    private TreeNode4 meta;

    private int hash;

    private static final String[] strings;

    // Decodes the string table: two encoded sources of length-prefixed, XOR-masked segments
    static {
        final int[] masks = { 110, 79, 43, 110, 66, 21, 67 };
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = 7;
        int key = 8;
        boolean secondSource = false;
        int pos = -1;
        while (true) {
            if (encoded.isEmpty()) break;
            pos++;
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (secondSource)
                break;
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = 2;
            key = 104;
            secondSource = true;
            pos = -1;
        }
        strings = decoded;
    }

    /**
     * Creates an empty resource path.
     */
    public ResourcePath() {
    }

    /**
     * Creates a resource path from a key and object.
     */
    ResourcePath(TreeNode6 key, Asset object) {
        loadKey(key, object);
    }

    /**
     * Resets the path to a key and object.
     */
    void loadKey(TreeNode6 key, Asset object) {
        this.key = key;
        this.entity = null;
        this.version = object;
        this.content = null;
        this.meta = null;
        this.hash = 0;
    }

    /**
     * Creates a resource path from an entity, content, and meta data.
     */
    ResourcePath(TreeNode5 entity, TreeItem content, TreeNode4 meta) {
        loadEntity(entity, content, meta);
    }

    /**
     * Resets the path to an entity, content, and meta data.
     */
    void loadEntity(TreeNode5 entity, TreeItem content, TreeNode4 meta) {
        // If the content has a delegate, use the delegate instead
        if (content != null && content.getDelegate() != null) {
            content = content.getDelegate();
        }

        // If the content has a node view, use the node view instead
        if (content != null && content.getNodeView() != null) {
            content = content.getNodeView();
        }

        this.key = null;
        this.entity = entity;
        this.version = null;
        this.content = content;
        this.meta = meta;
        this.hash = 0;
    }

    /**
     * Checks if two resource paths are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        ResourcePath that = (ResourcePath) other;

        if (!Objects.equals(key, that.key)) return false;
        if (!Objects.equals(entity, that.entity)) return false;
        if (!Objects.equals(version, that.version)) return false;
        if (!Objects.equals(content, that.content)) return false;
        return Objects.equals(meta, that.meta);
    }

    /**
     * Gets the hash code for this path.
     */
    @Override
    public int hashCode() {
        if (hash == 0) {
            hash =
                (((key != null ? key.hashCode() : 0) * 31
                + (entity != null ? entity.hashCode() : 0)) * 31
                + (version != null ? version.hashCode() : 0)) * 31
                + (content != null ? content.hashCode() : 0);

            hash = 31 * hash + (meta != null ? meta.hashCode() : 0);
        }
        return hash;
    }

    /**
     * Gets the key (if this is a key path).
     */
    public TreeNode6 getKey() {
        return key;
    }

    /**
     * Gets the entity (if this is an entity path).
     */
    public TreeNode5 getEntity() {
        return entity;
    }

    /**
     * Gets the version (if this is a key path).
     */
    public Asset getVersion() {
        return version;
    }

    /**
     * Gets the header content block (if this is a content header path).
     */
    public TreeNode3 getHeaderContent() {
        try {
            return (TreeNode3) content;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the binary content block (if this is a content binary path).
     */
    public Node2 getBinaryContent() {
        try {
            return (Node2) content;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the content, if this path points to a content item.
     */
    public TreeItem getContent() {
        return content;
    }

    /**
     * Gets the item meta data (if this is an item path).
     */
    public TreeNode4 getMeta() {
        return meta;
    }

    /**
     * Returns a string representation of this path.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Key
        if (key != null) sb.append(strings[6])
            .append(key.getName())
            .append(strings[5]);

        // TreeNode6
        if (entity != null) sb.append(strings[1])
            .append(entity.getName())
            .append(strings[3]);

        // Version
        if (version != null) sb.append(strings[4])
            .append(version.getName())
            .append(strings[3]);

        // Content
        if (content != null) sb.append(strings[2])
            .append(content.getIdentifier())
            .append(strings[3]);

        // Meta data
        if (meta != null) sb.append(strings[0])
            .append(meta.getName())
            .append(strings[3]);

        return sb.toString();
    }
}
