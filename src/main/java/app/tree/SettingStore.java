package app.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SettingStore {
    private static final String[] strings;
    private final Workspace source;
    private final GroupRegistry defaults;
    private final Map<Topic, GroupRegistry> scoped;

    static {
        String[] table = new String[12];
        int count = unpack(table, 0, "", 4, 116);
        unpack(table, count, "", 10, 127);
        strings = table;
    }

    public SettingStore(Workspace gateway) {
        this.source = gateway;
        this.defaults = new GroupRegistry(gateway);
        this.scoped = new HashMap<>();
    }

    public void addEntry(NamedGroup group) {
        defaults.addGroup(group);
    }

    public void addScopedEntry(Topic root, NamedGroup stat) {
        if (root == null) {
            this.addEntry(stat);
            return;
        }
        GroupRegistry bucket = this.scoped.get(root);
        if (bucket == null) {
            bucket = new GroupRegistry(source);
            this.scoped.put(root, bucket);
        }
        bucket.addGroup(stat);
    }

    public Collection<NamedGroup> entries() {
        return this.defaults.getEnabledGroups();
    }

    public Collection<NamedGroup> entriesFor(Topic root) {
        GroupRegistry bucket = this.scoped.get(root);
        if (bucket == null) return Collections.emptyList();
        return bucket.getEnabledGroups();
    }

    public NamedGroup findEntry(String name) {
        return defaults.findGroup(name);
    }

    public NamedGroup findScopedEntry(Topic root, String name) {
        if (root == null)
            return findEntry(name);
        GroupRegistry bucket = this.scoped.get(root);
        if (bucket == null) return null;
        return bucket.findGroup(name);
    }

    public Collection<Topic> scopes() {
        return this.scoped.keySet();
    }

    public void save(CompactMarkupWriter output) {
        output.beginGroup(strings[10]);

        {
            Collection<NamedGroup> stats = this.entries();

            if (!stats.isEmpty()) {
                output.beginGroup(strings[8]);

                for (NamedGroup stat : stats) {
                    stat.writeTo(output);
                }

                output.writeComment(strings[8]);
            }
        }

        {
            for (Map.Entry<Topic, GroupRegistry> entry : this.scoped.entrySet()) {
                Topic root = entry.getKey();
                Collection<NamedGroup> stats = entry.getValue().getEnabledGroups();
                output.beginGroup(strings[9]);

                output.putString(strings[4], root.getName());

                for (NamedGroup stat : stats) {
                    stat.writeTo(output);
                }

                output.writeComment(strings[9]);
            }
        }

        output.writeComment(strings[10]);
    }

    public void load(Node node) {
        {
            Node group = node.firstElementByName(strings[5]);
            if (group == null) return;

            {
                Node defaultsGroup = group.firstElementByName(strings[6]);
                if (defaultsGroup != null) {
                    for (Node elem : defaultsGroup.childElementsByName(strings[1])) {
                        String mode = elem.getAttribute(strings[2]);
                        if (mode != null && (mode.length() != 0)) {
                            NamedGroup stat = new NamedGroup(mode, source);
                            this.addEntry(stat);
                            stat.readFrom(elem);
                        }
                    }
                }
            }

            for (Node item : group.childElementsByName(strings[3])) {
                String path = item.putAttribute(strings[0], "");
                Topic root = source.findFile(path);
                if (root == null) continue;

                for (Node child : item.childElementsByName(strings[7])) {
                    String mode = child.getAttribute(strings[11]);
                    if (mode != null && (mode.length() != 0)) {
                        NamedGroup stat = new NamedGroup(mode, source);
                        this.addScopedEntry(root, stat);
                        stat.readFrom(child);
                    }
                }
            }
        }
    }

    // Decodes the length-prefixed chunks of packed into out, starting at index count; returns the next free index.
    private static int unpack(String[] out, int count, String packed, int firstLength, int key) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            if (packed.isEmpty()) return count;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                int mask = switch (j % 7) {
                    case 0 -> 68;
                    case 1 -> 30;
                    case 2 -> 70;
                    case 3 -> 54;
                    case 4 -> 127;
                    case 5 -> 123;
                    default -> 90;
                };
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }
}
