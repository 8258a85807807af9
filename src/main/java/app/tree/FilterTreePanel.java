/*
 * Shows the RecordNode items of the workspace's ProfileSet as a one-level tree under a localized
 * root label, and keeps one selected item. Both the items and the starting selection are read once
 * from app.getEventBus() in the constructor, so items added to that list later do not become tree
 * nodes. The renderer and selection listener receive this panel. setSelected(panel, value) lets
 * code in the package replace the selection that getSelected reports.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class FilterTreePanel extends JPanel {

    private RecordNode selected;
    private final JTree tree;
    /**
     * Filled once by the static block at class load, before any constructor calls buildTree.
     */
    private static final String rootLabel;

    static {
        final char[] chars = "".toCharArray();
        int pos = 0;
        // XOR-decodes the stored text in place
        do {
            if (chars.length == 0) break;
            final int key;
            switch (pos % 7) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 51;
                    break;
                case 4:
                    key = 5;
                    break;
                case 5:
                    key = 118;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (11 ^ key));
            pos++;
        } while (pos < chars.length);
        rootLabel = new String(chars).intern();
    }

    /**
     * Adds one child per item in list order unless WindowUtils.isAlternateFlow() is true, in which
     * case the root is returned without children.
     */
    private DefaultMutableTreeNode buildTree(final List<RecordNode> items) {
        final String t = Messages.get(rootLabel, TextCase.Sentence);
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(t);
        final boolean f = WindowUtils.isAlternateFlow();
        for (final RecordNode item : items) {
            if (f) return root;
            root.add(new DefaultMutableTreeNode(item));
            if (f) return root;
        }
        return root;
    }

    public FilterTreePanel(final Workspace app) {
        super(new FlowLayout(FlowLayout.LEFT));
        setBackground(Color.WHITE);
        final ProfileSet eventBus = app.getEventBus();
        // The starting selection is taken as the ProfileSet returns it; it is not checked against
        // the item list.
        selected = eventBus.getSelected();
        final List<RecordNode> items = eventBus.getItems();
        tree = new JTree(buildTree(items));
        // Row 0 is the root, so expanding it makes every item row visible at once.
        tree.expandRow(0);
        tree.setCellRenderer(new FilterTreeCellRenderer(this));
        tree.addTreeSelectionListener(new FileTreeSelectionListener(this, null));
        tree.addTreeWillExpandListener(new RootCollapseGuard());
        add(tree);
    }

    public RecordNode getSelected() {
        return selected;
    }

    static RecordNode getSelected(final FilterTreePanel panel) {
        return panel.selected;
    }

    static RecordNode setSelected(final FilterTreePanel panel, final RecordNode value) {
        panel.selected = value;
        return value;
    }

    static JTree getTree(final FilterTreePanel panel) {
        return panel.tree;
    }
}
