/*
 * Builds a checkbox tree for mapping source columns to target columns. The root is labelled after
 * the source workspace and has one checked JCheckBox node per source column. Each of those nodes
 * holds a target-workspace label and one JRadioButton per target column, and the radio buttons are
 * preselected where the column names match. Construction goes through create, which reads the
 * source columns, and buildTree then needs the fields already assigned. collectPairs later walks
 * the same root and records each checked source column with its selected target radio.
 */
package app.tree;

import java.awt.Color;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Checkbox tree for choosing which source columns to copy and which target
 * column each one maps to.
 */
@SuppressWarnings({"unchecked"})
public class MappingTree extends JTree {

    private final Workspace source;
    private final Workspace target;
    // These are the source columns in display order, one root child per entry.
    private final List<TreeNode5> items;
    // The root is kept so that collectPairs can walk the exact nodes built here.
    private final DefaultMutableTreeNode root;

    private MappingTree(List<TreeNode5> items, Workspace source, Workspace target) {
        this.items = items;
        this.source = source;
        this.target = target;

        // buildTree reads items, source and target, so those fields must be assigned before this
        // call.
        root = buildTree();
        ((DefaultTreeModel) getModel()).setRoot(root);

        // Expanding everything makes each column's target choices visible right away.
        TreeViews.expandOrCollapseAll(this, true);

        addMouseListener(new CheckboxTreeMouseListener(this));
        setCellRenderer(new NodeCellRenderer(null));
    }

    /**
     * Builds a new {@code MappingTree}.
     *
     * @param source the source workspace
     * @param target the target workspace
     * @return a new {@code MappingTree}
     */
    public static MappingTree create(Workspace source, Workspace target) {
        List<TreeNode5> cols = source.getItemStore().getItems();
        return new MappingTree(cols, source, target);
    }

    private DefaultMutableTreeNode buildTree() {
        boolean primary = FlowGuard.primary();
        // texts[1] is a format string that takes the upper-cased texts[2] and the source
        // workspace's toString.
        String sourceLabel = String.format(texts[1], Messages.applyCase(texts[2], TextCase.Upper), source.toString());
        var rootNode = new DefaultMutableTreeNode(sourceLabel);

        for (TreeNode5 column : items) {
            var checkBox = new JCheckBox(column.toString());
            // Every source column starts checked, so by default every column is copied.
            checkBox.setSelected(true);
            checkBox.setBackground(Color.WHITE);

            var copyMarker = new ToggleRow(0, column, checkBox);
            var node = new DefaultMutableTreeNode(copyMarker);
            rootNode.add(node);

            // A new ButtonGroup per source column keeps the radio buttons exclusive within that
            // column only.
            var buttonGroup = new ButtonGroup();
            String targetLabel = String.format(texts[0], Messages.applyCase(texts[3], TextCase.Upper), target.toString());

            if (!primary) {
                return node;
            }

            // This label becomes child 0 of each column node. Its user object is a String, so the
            // ToggleRow cast in collectPairs fails for it and that child is skipped.
            node.add(new DefaultMutableTreeNode(targetLabel));

            for (TreeNode5 targetColumn : target.getItemStore().getItems()) {
                var radioButton = new JRadioButton(targetColumn.toString());
                // A source column named "id" preselects the target column named "id". When no name
                // matches, nothing is selected and that column yields no pair.
                radioButton.setSelected(targetColumn.getName().equals(column.getName()));
                radioButton.setBackground(Color.WHITE);

                buttonGroup.add(radioButton);

                var marker = new ToggleRow(2, targetColumn, radioButton);
                node.add(new DefaultMutableTreeNode(marker));
            }
        }

        return rootNode;
    }

    /**
     * Collects the selected source/target column pairs of the tree into a new
     * index for the given workspace.
     *
     * @param workspace the workspace the index is created for
     * @return the index holding the selected pairs
     */
    public ElementIndex collectPairs(Workspace workspace) {
        boolean secondary = FlowGuard.secondary();
        var pairs = new ElementIndex(workspace);

        int i = 0;
        // normally follows i; also carries the selection flag of the current target row
        int probe = i;
        // probe equals i at the top of each pass, so the loop runs once per source column.
        scan:
        while (probe < root.getChildCount()) {
            try {
                var copyNode = (DefaultMutableTreeNode) root.getChildAt(i);
                var settings = (ToggleRow) copyNode.getUserObject();
                // Checked source columns go on to scan their target rows.
                if (settings.toggle.isSelected() || secondary) {
                    int j = 0;
                    do {
                        if (j >= copyNode.getChildCount()) {
                            break;
                        }
                        try {
                            // Errors from the cast or from addChild are caught just below, and j++
                            // moves on to the next row.
                            var child = (DefaultMutableTreeNode) copyNode.getChildAt(j);
                            var targetRow = (ToggleRow) child.getUserObject();
                            // probe is reused here to hold the selection flag of the current
                            // target row.
                            probe = targetRow.toggle.isSelected() ? 1 : 0;
                            if (secondary) {
                                continue scan;
                            }
                            try {
                                if (probe != 0) {
                                    // The ButtonGroup allows at most one selected radio per
                                    // column, so this adds at most one pair for each source
                                    // column.
                                    pairs.addChild(settings.option, targetRow.option);
                                }
                            } catch (Exception ex) {
                                // asException returns its argument unchanged, so this rethrow goes
                                // to the enclosing catch.
                                throw asException(ex);
                            }
                        } catch (Exception ignored) {
                        }
                        j++;
                    } while (!secondary);
                }
            } catch (Exception ignored) {
            }
            i++;
            if (secondary) {
                break;
            }
            // probe is set back to i because the target scan overwrote it with a flag.
            probe = i;
        }
        return pairs;
    }


    private final static String[] texts;

    // Decodes the obfuscated string table: two packed blobs of length-prefixed
    // chunks, each blob with its own key.
    static {
        // This decodes with the same chunked XOR scheme as CategoryTree, using its own key, masks
        // and first-chunk lengths.
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 6;
        int pos = -1;
        int key = 119;
        boolean secondBlob = false;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            // This is the length of the second blob's first chunk.
            chunkLength = 2;
            pos = -1;
            key = 12;
            secondBlob = true;
        }
        texts = decoded;
    }

    private static Exception asException(Exception ex) {
        return ex;
    }

}
