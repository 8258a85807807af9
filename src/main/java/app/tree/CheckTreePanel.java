/*
 * Shows a list of RecordNode values as a one-level Swing tree under a localized root label, and
 * tracks which of them are checked plus one current node. The constructor builds the tree model
 * first and then installs a renderer and a selection listener, both of which receive this panel.
 * Only after that does it fill the checked set from the caller's collection. Package-level static
 * accessors hand the private fields to other code in the package, so changes made through
 * setCurrent or through the live checked set are seen by the panel and its callers alike.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class CheckTreePanel extends JPanel {

    private final List<RecordNode> items;
    private RecordNode current;
    private final Set<RecordNode> checked;
    private final JTree tree;
    /**
     * Set once by the static block below when the class loads, so it is ready before buildTree
     * runs in any constructor.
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
                    key = 127;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 1;
                    break;
                case 4:
                    key = 47;
                    break;
                case 5:
                    key = 29;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (54 ^ key));
            pos++;
        } while (pos < chars.length);
        rootLabel = new String(chars).intern();
    }

    /**
     * Makes the root node from the localized rootLabel and adds one flat child per list item, in
     * list order; while WindowUtils.isStandardFlow() is false it returns the root with no
     * children.
     */
    private DefaultMutableTreeNode buildTree(final List<RecordNode> list) {
        final boolean f = WindowUtils.isStandardFlow();
        final String t = Messages.get(rootLabel, TextCase.Sentence);
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(t);
        for (final RecordNode item : list) {
            if (!f) return root;
            root.add(new DefaultMutableTreeNode(item));
            if (!f) return root;
        }
        return root;
    }

    public CheckTreePanel(final List<RecordNode> list, final Collection<RecordNode> selected) {
        super(new FlowLayout(FlowLayout.LEFT));
        setBackground(Color.WHITE);
        items = list;
        tree = new JTree(buildTree(items));
        // Row 0 is the root, so expanding it shows the item children at once.
        tree.expandRow(0);
        tree.setCellRenderer(new SelectableCellRenderer(this));
        tree.addTreeSelectionListener(new SelectionSyncListener(this, null));
        tree.addTreeWillExpandListener(new RootCollapseGuard());
        add(tree);
        // Starts with the last item as current; an empty list makes get throw
        // IndexOutOfBoundsException, so callers must pass at least one item.
        current = items.get(items.size() - 1);
        checked = new HashSet<RecordNode>();
        if (selected != null) {
            // A null collection leaves nothing checked, and duplicate entries collapse into one in
            // the HashSet.
            checked.addAll(selected);
        }
    }

    /**
     * Returns the panel's own set rather than a copy, so changes made by the caller change what
     * the panel holds.
     */
    public Set<RecordNode> getChecked() {
        return checked;
    }

    static Set getChecked(final CheckTreePanel panel) {
        return panel.checked;
    }

    static RecordNode setCurrent(final CheckTreePanel panel, final RecordNode value) {
        panel.current = value;
        return value;
    }

    static RecordNode getCurrent(final CheckTreePanel panel) {
        return panel.current;
    }

    static List getItems(final CheckTreePanel panel) {
        return panel.items;
    }

    static JTree getTree(final CheckTreePanel panel) {
        return panel.tree;
    }
}
