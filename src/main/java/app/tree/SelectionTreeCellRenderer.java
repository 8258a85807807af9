/*
 * Renders the nodes of a LeafSelectTree as opaque labels. Selected rows are drawn white on blue,
 * and other rows use alternating row colours. Each non-root node's text is built by formatting
 * labels[2] with a marker and the node's user-object text. The marker depends on which leaves the
 * owner reports as selected: one for a selected leaf, one when every leaf below an inner node is
 * selected, one when only some are, and a default otherwise. The label table is built once, when
 * the class loads, by unpack and decode.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class SelectionTreeCellRenderer extends JLabel implements TreeCellRenderer {

    /**
     * Queried on every render call, through leavesOf for the selected leaves and collectLeavesOf
     * for the leaves under a given node.
     */
    final LeafSelectTree owner;

    SelectionTreeCellRenderer(LeafSelectTree newOwner) {
        super();
        this.owner = newOwner;
        setOpaque(true);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object nodeO,
                                                  boolean selected, boolean e, boolean l,
                                                  int row, boolean h) {
        if (selected) {
            setBackground(Color.BLUE);
            setForeground(Color.WHITE);
        } else {
            setBackground(Messages.rowColors[row & 1]);
            setForeground(Color.DARK_GRAY);
        }
        // Every node must be a DefaultMutableTreeNode with a non-null user object; its toString
        // gives the base text, and the root keeps that text unformatted.
        Object cm = ((DefaultMutableTreeNode) nodeO).getUserObject();
        setText(cm.toString());
        if (((DefaultMutableTreeNode) nodeO).getParent() == null) {
            return this;
        }
        // labels[1] is the default marker, used for unselected leaves and for inner nodes with no
        // selected descendant.
        String attr = labels[1];
        if (((DefaultMutableTreeNode) nodeO).isLeaf()) {
            if (!owner.leavesOf(owner).contains(cm)) {
                setText(String.format(labels[2], attr,
                        cm.toString()));
                return this;
            }
            attr = labels[4];
            setText(String.format(labels[2], attr, cm.toString()));
            return this;
        }
        // Choosing a marker for an inner node: labels[0] when every leaf collected under it is
        // selected, otherwise labels[3] when at least one descendant leaf is selected, otherwise
        // the default.
        if (owner.leavesOf(owner)
                .containsAll(owner.collectLeavesOf(owner,(DefaultMutableTreeNode) nodeO)))
            attr = labels[0];
        else if (hasSelectedNode((DefaultMutableTreeNode) nodeO))
            attr = labels[3];
        setText(String.format(labels[2], attr, cm.toString()));
        return this;
    }

    /**
     * A leaf counts as selected when its user object is in the owner's selected set; an inner node
     * is checked by recursing into its descendants.
     */
    private boolean hasSelectedNode(DefaultMutableTreeNode node) {
        if (node.isLeaf()) {
            return owner.leavesOf(owner).contains(node.getUserObject());
        }
        // breadthFirstEnumeration returns the node itself first, so the child != node test is what
        // stops the call from recursing on itself forever.
        for (Enumeration children = node.breadthFirstEnumeration();
             children.hasMoreElements();) {
            try {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
                if ((child != node) && hasSelectedNode(child))
                    return true;
            } catch (Exception ignored) {
                // nodes that cannot be inspected are skipped
            }
        }
        return false;
    }

    /**
     * Five entries, indexed as used above: 0, 1, 3 and 4 are markers and 2 is the format pattern.
     */
    private final static String[] labels = unpackLabels();

    // Decodes the packed label table: each entry is XOR-masked and prefixed by its length.
    private static String[] unpackLabels() {
        String[] strings = new String[5];
        // The second call starts writing at the index returned by the first, so the two packed
        // strings fill one array in sequence.
        int count = unpack("", 5, 2, strings, 0);
        unpack("", 7, 100, strings, count);
        return strings;
    }

    /**
     * The first segment is firstLength chars long, and each later segment is preceded by one char
     * that holds its length. The method returns the next free index in out. For example, with
     * firstLength 5 and a packed string of length 12, chars 0 to 4 form the first entry, char 5
     * gives the next length (say 6), chars 6 to 11 form the second entry, and the method returns
     * count + 2. An empty packed string leaves count unchanged.
     */
    private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            if (packed.isEmpty()) return count;
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Each char is XORed with key ^ mask(i), and the mask repeats every seven positions, so
     * position 8 uses the same mask as position 1. The result is interned, and an empty part is
     * returned as is.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int i = 0;
        do {
            if (part.isEmpty()) return part;
            chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Seven mask values, selected by index modulo 7.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0: return 101;
            case 1: return 37;
            case 2: return 119;
            case 3: return 120;
            case 4: return 49;
            case 5: return 73;
            default: return 52;
        }
    }

}
