/*
 * Offers a check-style choice over TreeNode4 values: a flat tree of the items under a localized
 * root label, a set of checked items and one current item. It can be built straight from an
 * ItemSelection, whose visible and selected items are read once in the constructor. The renderer
 * and selection listener both receive this panel. loadChecked writes the checked state back into a
 * selection. Static package-level accessors give other code in the package the private fields.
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

public class ChoiceTreePanel2 extends JPanel {

    private final List<TreeNode4> items;
    private TreeNode4 current;
    private final Set<TreeNode4> checked;
    private final JTree tree;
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
                    key = 46;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 7;
                    break;
                case 4:
                    key = 72;
                    break;
                case 5:
                    key = 67;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (96 ^ key));
            pos++;
        } while (pos < chars.length);
        rootLabel = new String(chars).intern();
    }

    /**
     * Adds one child per item in list order, but while WindowUtils.isAlternateFlow() is true it
     * returns the bare root on the first item.
     */
    private DefaultMutableTreeNode buildTree(final List<TreeNode4> list) {
        final boolean c = WindowUtils.isAlternateFlow();
        final String t = Messages.get(rootLabel, TextCase.Sentence);
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(t);
        boolean f = c;
        for (final TreeNode4 item : list) {
            if (f) return root;
            root.add(new DefaultMutableTreeNode(item));
            if (f) return root;
        }
        return root;
    }

    /**
     * Shows the selection's visible items and starts with its selected items checked; selected
     * items that are not in the visible list still enter the checked set.
     */
    public ChoiceTreePanel2(final ItemSelection list) {
        this(list.getVisibleItems(), list.getSelectedItems());
    }

    public ChoiceTreePanel2(final List<TreeNode4> list, final Collection<TreeNode4> selected) {
        super(new FlowLayout(FlowLayout.LEFT));
        setBackground(Color.WHITE);
        items = list;
        tree = new JTree(buildTree(items));
        tree.expandRow(0);
        tree.setCellRenderer(new FilterCellRenderer(this));
        tree.addTreeSelectionListener(new FilterSelectionListener(this, null));
        tree.addTreeWillExpandListener(new RootCollapseGuard());
        add(tree);
        // The last item becomes current; an empty list throws IndexOutOfBoundsException here.
        current = items.get(items.size() - 1);
        checked = new HashSet<TreeNode4>();
        // A null collection leaves nothing checked, and duplicates collapse in the HashSet.
        if (selected != null) checked.addAll(selected);
    }

    public Set<TreeNode4> getChecked() {
        return checked;
    }

    /**
     * For each visible item, sets selected to true when it is in the checked set and false
     * otherwise; e.g. visible {A, B} with checked {B} gives A false and B true. Checked items that
     * are not visible are never written, and while WindowUtils.isAlternateFlow() is true only the
     * first visible item is written.
     */
    public void loadChecked(final ItemSelection selection) {
        boolean f = WindowUtils.isAlternateFlow();
        for (final TreeNode4 ip : selection.getVisibleItems()) {
            selection.setSelected(ip, checked.contains(ip));
            if (f) return;
        }
    }

    static Set getChecked(final ChoiceTreePanel2 panel) {
        return panel.checked;
    }

    static TreeNode4 setCurrent(final ChoiceTreePanel2 panel, final TreeNode4 value) {
        panel.current = value;
        return value;
    }

    static TreeNode4 getCurrent(final ChoiceTreePanel2 panel) {
        return panel.current;
    }

    static List getItems(final ChoiceTreePanel2 panel) {
        return panel.items;
    }

    static JTree getTree(final ChoiceTreePanel2 panel) {
        return panel.tree;
    }
}
