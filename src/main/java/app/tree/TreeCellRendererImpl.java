package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/** A custom cell renderer. */
class TreeCellRendererImpl implements TreeCellRenderer {
    private JLabel label;
    private JCheckBox checkBox;
    final PlanesTreePanel owner;
    private static final String[] labels;

    // ItemRegistry are stored encoded and decoded once when the class is loaded.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char segmentLength = '\u0006';
        int position = -1;
        int key = 103;
        boolean secondPart = false;
        while (true) {
            if (encoded.isEmpty()) break;
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < length) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            segmentLength = '\u0006';
            position = -1;
            key = 98;
            secondPart = true;
        }
        labels = decoded;
    }

    TreeCellRendererImpl(PlanesTreePanel owner) {
        this.owner = owner;
        final JLabel node = new JLabel();
        this.label = node;
        this.label.setOpaque(true);
        final JLabel node2 = this.label;
        final JLabel node3 = node2;
        node3.setBackground(Color.WHITE);
        final JCheckBox node4 = new JCheckBox();
        this.checkBox = node4;
        this.checkBox.setOpaque(true);
        final JCheckBox node5 = this.checkBox;
        final JCheckBox node6 = node5;
        node6.setBackground(Color.WHITE);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        final Object o = node.getUserObject();
        if (o instanceof NodeKind) {
            final NodeKind kind = (NodeKind) o;
            switch (kind) {
                case ROOT:
                    label.setText(Messages.format(labels[0], LetterCase.Sentence));
                    if (textItems == null) {
                        return label;
                    }
                    // fall through
                case PLANES:
                    label.setText(Messages.format(labels[2], LetterCase.Sentence));
                    if (textItems == null) {
                        return label;
                    }
                    // fall through
                case SOURCES:
                    label.setText(Messages.format(labels[1], LetterCase.Sentence));
                    if (textItems == null) {
                        return label;
                    }
                    label.setText(Messages.format(labels[3], LetterCase.Sentence));
                    return label;
                case PHASES:
                    label.setText(Messages.format(labels[3], LetterCase.Sentence));
                    return label;
                default:
                    return label;
            }
        } else if (o instanceof Plane) {
            final Plane plane = (Plane) o;
            checkBox.setText(plane.toString());
            checkBox.setSelected(PlanesTreePanel.selectionOf(owner).contains(plane));
            return checkBox;
        } else if (o instanceof ConfigItem) {
            final ConfigItem source = (ConfigItem) o;
            checkBox.setText(source.toString());
            checkBox.setSelected(PlanesTreePanel.selectionOf(owner).contains(source));
            return checkBox;
        } else if (o instanceof Phase) {
            final Phase module = (Phase) o;
            checkBox.setText(module.toString());
            checkBox.setSelected(PlanesTreePanel.selectionOf(owner).contains(module));
            return checkBox;
        }
        label.setText(o.toString());
        return label;
    }
}
