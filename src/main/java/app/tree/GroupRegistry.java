/*
 * Keeps one workspace's named groups in insertion order, with at most one group per name when they
 * are added through addGroup. getEnabledGroups returns the enabled groups sorted by name, and
 * findGroup returns an enabled group by exact name. load reads a markup node. It finds a section
 * element, then builds one NamedGroup for each child that has a name, registers the group and lets
 * it read its own content. The labels table that load uses for element and attribute names is
 * filled once, at class load, by unpack and unmask.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GroupRegistry {
    private final List<NamedGroup> groups = new ArrayList<>();
    private final Workspace owner;

    public GroupRegistry(Workspace owner) {
        this.owner = owner;
    }

    /**
     * Scans every group and keeps the last one whose name matches, removes it, then appends the
     * incoming group. A replaced name therefore moves to the end of the list.
     */
    public void addGroup(NamedGroup incoming) {
        NamedGroup targetItem = null;
        for (NamedGroup g : groups) {
            if (g.getName().equals(incoming.getName())) {
                targetItem = g;
            }
        }
        if (incoming != null)
            groups.remove(targetItem);
        groups.add(incoming);
    }

    /**
     * The TreeSet orders by NamedGroup.compareTo, which compares names. Enabled groups whose names
     * compare equal collapse into one entry.
     */
    public Collection<NamedGroup> getEnabledGroups() {
        Set<NamedGroup> out = new TreeSet<>();
        for (NamedGroup group : groups)
            if (group.isEnabled())
                out.add(group);
        return out;
    }

    /**
     * A null or empty name gives null at once. A disabled group is skipped even when its name
     * matches.
     */
    public NamedGroup findGroup(String name) {
        if (name == null || name.length() == 0)
            return null;
        for (NamedGroup group : groups)
            if (group.isEnabled() && group.getName().equals(name))
                return group;
        return null;
    }

    /**
     * Three slots, filled by the static initializer below. load reads indices 0 to 2.
     */
    private static final String[] labels;

    static {
        String[] decoded = new String[3];
        unpack("", 4, 115, decoded, 0);
        labels = decoded;
    }

    /**
     * Splits the encoded text into chunks, each one after the first preceded by its length,
     * stores them unmasked from the given position on and returns the next free position.
     */
    private static int unpack(String encoded, int chunkLength, int key, String[] target, int count) {
        // Example: with chunkLength 4, characters 0 to 3 form the first chunk. The character at 4
        // gives the next length n, and the next chunk spans characters 5 to 5+n-1.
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

    /**
     * Each character is XORed with key and mask[i % 7]; index 8, for example, uses mask[1].
     * Applying the same XOR again restores the input. The result is interned, so equal labels
     * share one instance.
     */
    private static String unmask(String chunk, int key) {
        int[] mask = {19, 99, 119, 61, 115, 3, 78};
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            if (chunk.isEmpty()) return chunk;
            chars[i] ^= key ^ mask[i % 7];
        } while (++i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Returns without changes when the section element is absent. Children with a missing or empty
     * name attribute are skipped.
     */
    public void load(Node in) {
        in = in.firstElementByName(labels[2]);
        if (in == null)
            return;
        for (Node node : in.childElementsByName(labels[1])) {
            String name = node.getAttribute(labels[0]);
            if (name == null || name.length() == 0)
                continue;
            // The group is registered before it reads its content, so an earlier group with the
            // same name is already replaced when readFrom runs.
            NamedGroup group = new NamedGroup(name, owner);
            addGroup(group);
            group.readFrom(node);
        }
    }


}
