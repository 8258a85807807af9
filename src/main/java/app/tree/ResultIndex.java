/*
 * Keeps a rating for each tree node under one type key. A constructor filters a snapshot of
 * workspace options down to that type. If any entries remain, it works out the highest rank once
 * and hands each registry node to NodeVisitor together with this index. store merges each new
 * rating into the one already held for the node, and lookup follows lazy link nodes to their
 * targets before reading the map.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class ResultIndex {
    private final ConditionRegistry source;
    private final TreeNode5 key;
    /**
     * Holds the merged rating for each node, so a second store for the same node combines the two
     * ratings rather than replacing the first.
     */
    private final Map<TreeNode3, Rating> resultsByNode = new HashMap<>();
    private static final String[] messages;

    // Decodes the message table.
    static {
        final String[] decoded = new String[4];
        int count = 0;
        String blob = "";
        int chunkLength = '\b';
        int seed = 56;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            if (blob.isEmpty()) break;
            pos++;
            decoded[count++] = decode(blob.substring(pos, pos + chunkLength), seed);
            pos += chunkLength;
            if (pos < blob.length()) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            blob = "";
            chunkLength = '\t';
            seed = 120;
            secondPart = true;
            pos = -1;
        }
        messages = decoded;
    }

    private static String decode(final String chunk, final int seed) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            if (chunk.isEmpty()) return chunk;
            final int key;
            switch (index % 7) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 32;
                    break;
                case 4:
                    key = 91;
                    break;
                case 5:
                    key = 20;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public ResultIndex(final ConditionRegistry owner, final TreeNode5 type) {
        // The snapshot comes from the options of the type's own model workspace.
        this(owner, type, createSnapshot(type.getModel()));
    }

    public ResultIndex(
        final ConditionRegistry owner, final TreeNode5 type, final FilteredList snapshot) {

        source = owner;
        key = type;
        // Filtering comes before the empty check, so a type with no matching entries never
        // populates the map, and lookup then returns null for every node.
        snapshot.filterByType(type);
        if (snapshot.isEmpty()) {
            return;
        }

        populate(snapshot);
    }

    private static FilteredList createSnapshot(final Workspace workspace) {
        // The primary edition reads items from the secondary options; every other edition reads
        // entries from the regular options.
        if (EditionConfig.isPrimary()) {
            final ReflectiveExecutor options = workspace.getSecondaryOptions();
            return new FilteredList(options.getItems());
        }

        final Platform2 options = workspace.getOptions();
        return new FilteredList(options.getEntries());
    }

    private void populate(final FilteredList snapshot) {
        // The highest rank is computed once over the filtered snapshot and passed to every visit,
        // so all nodes are measured against the same ceiling.
        final Rank highestRank = Grade.highest(snapshot);
        for (final TreeNode3 node : source.getAllNodes()) {
            visit(node, snapshot, highestRank);
        }
    }

    public void store(final TreeNode3 node, final Rating result) {
        // Before merging, a node whose text matches either of two message-table entries has that
        // text logged.
        if (node.getText().equals(messages[2])) {
            AppLog.printPair(messages[1], (Object) node.getText());
        }

        if (node.getText().equals(messages[0])) {
            AppLog.printPair(messages[3], (Object) node.getText());
        }

        // On the first store for a node, existing is null and is passed to Rating.merge as it
        // stands.
        final Rating existing = lookup(node);
        resultsByNode.put(node, Rating.merge(existing, result));
    }

    public Rating lookup(final TreeNode3 node) {
        if (node != null) {
            // A link node is replaced by its resolved target and looked up again, so a chain of
            // links ends at a non-link node; an unresolved link yields null.
            if (node instanceof LazyLinkNode) {
                final TreeNode3 target = ((LazyLinkNode) node).resolve();
                if (target == null) {
                    return null;
                }

                return lookup(target);
            }

            return resultsByNode.get(node);
        }

        return null;
    }

    private void visit(final TreeNode3 node, final FilteredList snapshot, final Rank maxRank) {
        // Passes this index to NodeVisitor as well, so the visitor can reach this index for the
        // node.
        NodeVisitor.visit(this, node, snapshot, maxRank);
    }

    public TreeNode5 getKey() {
        return key;
    }
}
