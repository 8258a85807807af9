/*
 * Lists the workspace preference entries as a flat tree under the EntryList2 that holds them. It
 * keeps two sets: every entry shown, and the entries picked. The picked set starts as the entries
 * that also appear in the caller's set. When flag is true no selection listener is attached to the
 * tree.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class NodeTreePanel extends JPanel {

    private final JTree tree;
    private final Set<ConfigItem> selected;
    private final Set<ConfigItem> items;

    /**
     * Adds one child per entry in order; while WindowUtils.isAlternateFlow() is true the root is
     * returned without children.
     */
    private DefaultMutableTreeNode buildNode(final EntryList2 list) {
        final boolean f = WindowUtils.isAlternateFlow();
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(list);
        for (final ConfigItem entry : list.getEntries()) {
            if (f) return root;
            root.add(new DefaultMutableTreeNode(entry));
            if (f) return root;
        }
        return root;
    }

    public NodeTreePanel(final Workspace app, final Set<ConfigItem> sel, final boolean flag) {
        super(new FlowLayout(FlowLayout.LEFT));
        setBackground(Color.WHITE);
        tree = new JTree(buildNode(app.getPrefs()));
        boolean f = WindowUtils.isAlternateFlow();
        tree.expandRow(0);
        tree.setCellRenderer(new ItemCellRenderer(this));
        tree.addTreeWillExpandListener(new RootCollapseGuard());
        if (!flag) {
            tree.addTreeSelectionListener(new ItemSelectionListener2(this, null));
        }
        add(tree);
        items = new HashSet<ConfigItem>();
        selected = new HashSet<ConfigItem>();
        // Entries of sel that are absent from the preferences are dropped, and a null sel leaves
        // the picked set empty; every entry visited is also recorded in items.
        for (final ConfigItem item : app.getPrefs().getEntries()) {
            items.add(item);
            if (sel != null) {
                if (sel.contains(item))
                    selected.add(item);
            }
            if (f) return;
        }
    }

    public Set<ConfigItem> getSelected() {
        return selected;
    }

    static Set getSelected(final NodeTreePanel panel) {
        return panel.selected;
    }

    static Set getItems(final NodeTreePanel panel) {
        return panel.items;
    }

    static JTree getTree(final NodeTreePanel panel) {
        return panel.tree;
    }
}
