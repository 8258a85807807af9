/*
 * Shows the workspace's flagged SymbolEntry values as a flat tree under EntryRegistry2.name, with
 * a checked set and one current entry. The renderer and selection listener receive this panel, and
 * a TreeClickListener handles mouse clicks on the tree. Static accessors expose the fields,
 * including the owning Workspace, to code in the package.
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

public class TypeTreePanel extends JPanel {

    private Set<SymbolEntry> checked;
    private final JTree tree;
    private SymbolEntry current;
    private final Workspace owner;

    /**
     * Reads the flagged items from owner, so owner must be set before this runs, as the
     * constructor does.
     */
    private DefaultMutableTreeNode buildTree() {
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(EntryRegistry2.name);
        boolean f = WindowUtils.isAlternateFlow();
        for (final SymbolEntry flag : owner.getFlaggedItems()) {
            if (f) return root;
            root.add(new DefaultMutableTreeNode(flag));
            if (f) return root;
        }
        return root;
    }

    public TypeTreePanel(final Workspace app, final Collection<SymbolEntry> items) {
        super(new FlowLayout(FlowLayout.LEFT));
        boolean f = WindowUtils.isAlternateFlow();
        current = null;
        setBackground(Color.WHITE);
        owner = app;
        tree = new JTree(buildTree());
        tree.expandRow(0);
        tree.setCellRenderer(new CheckBoxCellRenderer(this));
        tree.addTreeWillExpandListener(new RootCollapseGuard());
        tree.addTreeSelectionListener(new TagSelectionListener(this, null));
        tree.addMouseListener(new TreeClickListener(tree));
        // Asks the tree UI to assume a large model and cache less per-row data.
        tree.setLargeModel(true);
        add(tree);
        // Current ends as the last flagged item, in flagged order, that is also in items, and
        // stays null when none match; items must not be null, since both contains and the HashSet
        // copy below use it.
        for (final SymbolEntry item : app.getFlaggedItems()) {
            final boolean contains = items.contains(item);
            if (f) {
                return;
            }
            if (contains)
                current = item;
            if (f) {
                break;
            }
        }
        // Checked is a copy of the caller's items, so later changes to the caller's collection do
        // not affect it.
        checked = new HashSet<SymbolEntry>(items);
        if (current != null) {
            checked.add(current);
        }

    }

    public Set<SymbolEntry> getChecked() {
        return checked;
    }

    static Set getChecked(final TypeTreePanel panel) {
        return panel.checked;
    }

    static SymbolEntry setCurrent(final TypeTreePanel panel, final SymbolEntry value) {
        panel.current = value;
        return value;
    }

    static SymbolEntry getCurrent(final TypeTreePanel panel) {
        return panel.current;
    }

    static Workspace getOwner(final TypeTreePanel panel) {
        return panel.owner;
    }

    static JTree getTree(final TypeTreePanel panel) {
        return panel.tree;
    }
}
