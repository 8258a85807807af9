/*
 * Builds a text description of a TreeNode3 or a GroupNode2 by joining fixed fragments from a
 * static string table around the node and the items gathered for it. Each variant first walks up
 * the parent chain to pick up the nearest flags, tags and asset selection, then writes one section
 * for each non-empty collection and finally a closing run of fragments. Flag and tag sections list
 * members in the order of a global registry rather than the order of the node's own sets. The
 * string table is filled once in the static initializer, and both methods only index into it.
 */
package app.tree;

import java.util.Set;

public class DescriptionBuilder {

    /**
     * Each of the three collections is taken from the closest ancestor that supplies it, so one
     * description may mix sources from different levels of the tree.
     */
    public static String buildDescription(TreeNode3 node, Workspace workspace)
    {
        StringBuilder builder = new StringBuilder();

        builder.append(strings[7]);
        builder.append(strings[19]);
        builder.append(strings[37]);
        builder.append(strings[4]);

        Set nodeBits = null;
        Set refs = null;
        ItemSelection2 props = null;
        TreeNode3 current = node;

        // When this tag is non-null, the parent walk stops before it collects anything and each
        // listing loop ends early, so the output keeps its fixed fragments but few or no items.
        String subDesc = BaseProcessor.getTag();
        builder.append(strings[2]);
        builder.append(strings[34]);
        builder.append(strings[23])
                .append(node).append(strings[29]);
        builder.append(strings[14]);

        // Each variable is set only once, so the nearest value wins. For example, if the node's
        // details have flags {A} but null tags and its parent has tags {T}, the result uses flags
        // {A} from the node and tags {T} from the parent.
        while(current != null) {
            Filter map = current.getDetails();
            if (subDesc != null)
                break;
            if (map != null) {
                if (nodeBits == null) nodeBits = map.getFlags();
                if (refs == null) refs = map.getTags();
                // The wrapper is never null, so the selection always comes from the first ancestor
                // that has details at all, even when that source is empty.
                if (props == null) props = new ItemSelection2(map.getSource());
            }
            current = current.getParent();
            if (subDesc != null) {
                Messages.clear(new String[3]);
                break;
            }
        }

        // Each section has the same shape: heading fragment, escaped title, closing fragment, list
        // opener, one item fragment per member, then a list closer. Set members that are absent
        // from the backup store are not printed.
        if (nodeBits != null && !nodeBits.isEmpty()) {
            builder.append(strings[35]).append(Messages.escape(strings[20])).append(strings[36]);
            builder.append(strings[41]).append(strings[32]);
            for (NameNode2 nodeBit : AppRegistry.getStore().getBackupStore()) {
                if (subDesc != null) break;
                if (nodeBits.contains(nodeBit))
                    builder.append(strings[18]).append(nodeBit);
            }
            builder.append(strings[5]);
        }

        // These labels come from the node itself, not from the parent walk, and the section reuses
        // the flag section's title fragment.
        Set<NameNode2> inheritedNodes = node.getLabels();
        if (inheritedNodes != null && !inheritedNodes.isEmpty()) {
            builder.append(strings[35]).append(Messages.escape(strings[20])).append(strings[36]);
            builder.append(strings[41]).append(strings[32]);
            for (NameNode2 nodeBit : AppRegistry.getStore().getBackupStore()) {
                boolean present = inheritedNodes.contains(nodeBit);
                if (subDesc != null) break;
                if (present) {
                    builder.append(strings[18]).append(nodeBit);
                }
            }
            builder.append(strings[5]);
        }

        if (refs != null && !refs.isEmpty()) {
            builder.append(strings[35]).append(Messages.escape(strings[38])).append(strings[36]);
            builder.append(strings[41]).append(strings[32]);
            // Tags are printed in registry order, and only those contained in the gathered set
            // appear.
            for (SymbolEntry annotation : EntryRegistry2.getEntries()) {
                boolean present = refs.contains(annotation);
                if (subDesc != null) break;
                if (present) {
                    builder.append(strings[18]);
                    builder.append(annotation);
                }
            }
            builder.append(strings[5]);
        }

        if (props != null && !props.isEmpty()) {
            builder.append(strings[35]).append(Messages.escape(strings[28])).append(strings[36]);
            builder.append(strings[41]).append(strings[32]);
            // Assets are printed in the selection's own order with no registry filter.
            for (Asset bit : props.getOrderedSelection()) {
                builder.append(strings[18]).append(bit);
                if (subDesc != null) break;
            }
            builder.append(strings[5]);
        }

        // The closing fragments are appended even when no section was written.
        builder.append(strings[17]);
        builder.append(strings[22]);
        builder.append(strings[30]);

        return builder.toString();
    }

    /**
     * This variant follows the TreeNode3 one but walks Node2 parents through createModel and uses
     * its own header and flag-section fragments.
     */
    public static String buildDescription(GroupNode2 item, Workspace workspace)
    {
        StringBuilder builder = new StringBuilder();

        builder.append(strings[8]);
        builder.append(strings[9]);

        Set nodeBits = null;
        Set refs = null;
        ItemSelection2 props = null;

        Node2 current = item;

        String subDesc = BaseProcessor.getTag();

        builder.append(strings[15]);
        builder.append(strings[0]);
        builder.append(strings[13]);
        builder.append(strings[16]);
        builder.append(strings[11]).append(item).append(strings[6]);
        builder.append(strings[26]);

        while(current != null) {
            Info details = current.createModel();
            if (subDesc != null) break;
            if (details != null) {
                if (nodeBits == null) nodeBits = details.getNodes();
                if (refs == null) refs = details.getCategories();
                // The selection is read directly and can be null, so the search for it keeps going
                // upward, unlike the wrapped source in the TreeNode3 variant.
                if (props == null) props = details.getSelection();
            }
            current = current.getParent();
            if (subDesc != null) {
                break;
            }
        }

        if (nodeBits != null && !nodeBits.isEmpty()) {
            // Only the flag section uses a separate set of fragments here. The tag and selection
            // sections share their fragments with the other variant.
            builder.append(strings[3]).append(Messages.escape(strings[24])).append(strings[12]);
            builder.append(strings[25]).append(strings[27]);
            for (NameNode2 nodeBit : AppRegistry.getStore().getBackupStore()) {
                boolean present = nodeBits.contains(nodeBit);
                if (subDesc != null) break;
                if (present) {
                    builder.append(strings[40]);
                    builder.append(nodeBit);
                }
            }
            builder.append(strings[10]);
        }

        if (refs != null && !refs.isEmpty()) {
            builder.append(strings[35]).append(Messages.escape(strings[1])).append(strings[36]);
            builder.append(strings[41]).append(strings[32]);
            for (SymbolEntry annotation : EntryRegistry2.getEntries()) {
                boolean present = refs.contains(annotation);
                if (subDesc != null) break;
                if (present) {
                    builder.append(strings[18]).append(annotation);
                }
            }
            builder.append(strings[5]);
        }

        if (props != null && !props.isEmpty()) {
            builder.append(strings[35]).append(Messages.escape(strings[39])).append(strings[36]);
            builder.append(strings[41]).append(strings[32]);
            for (Asset bit : props.getOrderedSelection()) {
                builder.append(strings[18]);
                builder.append(bit);
                if (subDesc != null) break;
            }
            builder.append(strings[5]);
        }

        builder.append(strings[21]);
        builder.append(strings[31]);
        builder.append(strings[33]);

        String output = builder.toString();
        // This runs after the result string is captured, so it can affect only later calls and not
        // this output.
        if (Messages.getCache() == null) {
            BaseProcessor.setTag("");
        }
        return output;
    }

    // ENCRYPTED PART

    private static final String[] strings;

    static {
        // Decodes the 42-entry table from two blocks. Each chunk's characters are XORed with the
        // block key combined with a position mask, the character after each chunk gives the next
        // chunk's length, and the decoded strings are stored in order and interned.
        String[] decoded = new String[42];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = 17;
        int pos = -1;
        int key = 127;
        boolean lastBlock = false;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            // Because pos starts at -1, the first chunk begins at index 0. After each chunk pos
            // lands on the length character, which the next pos++ skips.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // each chunk is preceded by its length
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 4;
            pos = -1;
            key = 38;
            lastBlock = true;
        }
        strings = decoded;
    }

    /**
     * The mask depends only on the position within the chunk and repeats every 7 characters, so n
     * = 8 uses the same value as n = 1.
     */
    private static int mask(int i) {
        return switch (i % 7) {
            case 0 -> 106;
            case 1 -> 52;
            case 2 -> 79;
            case 3 -> 96;
            case 4 -> 103;
            case 5 -> 116;
            default -> 88;
        };
    }
}
