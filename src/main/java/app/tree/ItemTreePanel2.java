/*
 * Shows a pruned view of the workspace's ModuleTree hierarchy for picking a single TreeNode5. The
 * constructor works out which nodes to keep. buildRoot then walks the store from its root nodes,
 * and buildNode recurses into children, keeping only nodes in that set. The selection starts at
 * the given item and can be replaced by package code through setSelected. getSelected falls back
 * to the store's root when no selection is set.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ItemTreePanel2 extends JPanel {

    private final Workspace workspace;
    private JTree tree;
    private TreeNode5 selected;

    public ItemTreePanel2(final Workspace app, final Collection<TreeNode5> items, final TreeNode5 item) {
        super(new FlowLayout(FlowLayout.LEFT));
        boolean f = WindowUtils.isStandardFlow();
        workspace = app;
        setBackground(Color.WHITE);
        selected = item;

        // With no items given, every node in the store is kept; otherwise the kept set is the
        // items plus all their ancestors, e.g. item C under B under A gives {C, B, A}. buildNode
        // needs the ancestors because it drops a whole branch as soon as one node on it is
        // missing.
        Set<TreeNode5> subset = null;
        if (items == null || items.isEmpty()) subset = new HashSet<>(app.getItemStore().getAllNodes());
        if (subset == null || !f) {
            // the given items together with all of their ancestors
            subset = new HashSet<>(items);
            for (final TreeNode5 it : items) {
                if (!f) return;
                TreeNode5 parent = it.getParent();
                while (parent != null) {
                    subset.add(parent);
                    parent = parent.getParent();
                }
            }
        }
        final DefaultMutableTreeNode root = buildRoot(subset);
        tree = new JTree(root);
        TreeViews.collapseToDepth(tree, 3);
        tree.setCellRenderer(new RadioTreeCellRenderer(this));
        tree.addTreeSelectionListener(new ItemSelectionListener(this, null));
        tree.addTreeWillExpandListener(new RootCollapseGuard());
        add(tree);
    }

    /**
     * The root's user object is the store itself; each store root node whose branch survives
     * pruning becomes a child, and pruned branches, which come back as null, are skipped.
     */
    private DefaultMutableTreeNode buildRoot(final Set<TreeNode5> subset) {
        final ModuleTree store = workspace.getItemStore();
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(store);
        boolean f = WindowUtils.isStandardFlow();
        for (final TreeNode5 child : store.getRootNodes()) {
            final DefaultMutableTreeNode r = buildNode(subset, child);
            if (!f) return r;
            if (r != null) root.add(r);
            if (!f) return root;
        }
        return root;
    }

    /**
     * Returns null when parent is not in subset, so that node and all its descendants are left out
     * even if some descendants are in the set; otherwise it wraps the node and recurses into each
     * child in order.
     */
    private DefaultMutableTreeNode buildNode(final Set<TreeNode5> subset, final TreeNode5 parent) {
        final boolean f = WindowUtils.isAlternateFlow();
        if (!subset.contains(parent)) return null;
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(parent);
        for (final TreeNode5 child : parent.getChildren()) {
            final DefaultMutableTreeNode r = buildNode(subset, child);
            if (f) return r;
            if (r != null) node.add(r);
            if (f) return node;
        }
        return node;
    }

    public TreeNode5 getSelected() {
        // An unset selection is reported as the store's root node.
        if (selected == null) return workspace.getItemStore().getRoot();
        return selected;
    }

    static TreeNode5 getSelected(final ItemTreePanel2 panel) {
        return panel.selected;
    }

    static TreeNode5 setSelected(final ItemTreePanel2 panel, final TreeNode5 value) {
        panel.selected = value;
        return value;
    }

    static JTree getTree(final ItemTreePanel2 panel) {
        return panel.tree;
    }
}
