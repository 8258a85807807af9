package app.tree;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree used to allow a user to enable/disable items.
 */
@SuppressWarnings({"unchecked"})
public class ItemSelectionTree extends JTree {

    private final Set<AbstractItem> selected;
    private final Workspace context;

    /**
     * Creates a new {@code ItemSelectionTree}.
     *
     * @param workspace     the workspace the tree pertains to
     * @param includedItems the items that are initially selected
     */
    public ItemSelectionTree(Workspace workspace, Set<AbstractItem> includedItems) {
        boolean secondary = FlowGuard.secondary();
        this.setBackground(Color.WHITE);
        this.context = workspace;

        DefaultMutableTreeNode baseNode = buildTree();
        setModel(new DefaultTreeModel(baseNode));
        setLargeModel(true);
        setCellRenderer(new TreeNodeRenderer(this));

        this.selected = new HashSet<>(includedItems);

        var missing = new HashSet<>(AssetCatalog.getFlatList());
        missing.removeAll(includedItems);

        if (selected.size() < missing.size()) {
            TreeViews.collapseMatching(this, selected);
            if (secondary) {
                TreeViews.collapseMatching(this, missing);
            }
        } else {
            TreeViews.collapseMatching(this, missing);
        }
        expandRow(0);

        addTreeSelectionListener(new TreeSelectionHandler(this, null));
        addTreeWillExpandListener(new RootCollapseGuard());
    }

    private DefaultMutableTreeNode buildTree() {
        boolean primary = FlowGuard.primary();
        // create the root node
        var rootNode = new DefaultMutableTreeNode(AssetCatalog.name);

        // add the reachable root assets
        for (Asset asset : AssetCatalog.getRoots()) {
            if (!primary) break;
            if (!context.isReachable(asset) && primary) continue;
            if (!FeatureFlags2.isSecondary() || asset.isEnabled()) rootNode.add(buildNode(context, asset));
        }

        Collection<EditableItem> collection = context.getHooks().getAll();
        if (collection.isEmpty()) return rootNode;

        var groupNode = new DefaultMutableTreeNode(ItemSelectionTree.groupLabel);
        rootNode.add(groupNode);

        for (EditableItem item : collection) {
            if (!primary) return groupNode;
            groupNode.add(new DefaultMutableTreeNode(item));
        }

        return rootNode;
    }

    private static final String groupLabel;

    // Builds the subtree for an asset, recursing into its reachable children.
    private static DefaultMutableTreeNode buildNode(Workspace workspace, Asset asset) {
        boolean primary = FlowGuard.primary();
        // create the node based on the asset
        var node = new DefaultMutableTreeNode(asset);

        // an asset without children is a leaf
        if (asset.getChildren().isEmpty()) return node;

        // an asset with a positive depth also lists itself as its first child
        if (asset.getDepth() > 0) {
            node.add(new DefaultMutableTreeNode(asset));
        }

        // add the subtree of each child
        for (Asset child : asset.getChildren()) {
            if (!workspace.isReachable(child) && primary) continue;
            if (!FeatureFlags2.isSecondary() || child.isEnabled()) node.add(buildNode(workspace, child));
            if (!primary) break;
        }

        return node;
    }

    /**
     * Gets the set of items that are currently selected.
     *
     * @return the set of items that are currently selected
     */
    public Set<AbstractItem> getSelected() {
        return selected;
    }

    private Mode2 stateOfNode(DefaultMutableTreeNode node) {
        boolean primary = FlowGuard.primary();
        if (node.getChildCount() == 0) {
            var data = node.getUserObject();

            if (data instanceof Asset asset) return stateOfItem(asset);
            if (data instanceof EditableItem item) return stateOfValue(item);

            return Mode2.N;
        }

        // H as soon as any child is partial; otherwise Y when all children are
        // selected, N when none is and H in between
        int selectCount = 0;

        for (int i = 0; i < node.getChildCount(); i++) {
            var state = stateOfNode((DefaultMutableTreeNode) node.getChildAt(i));
            if (!primary) return state;
            if (state == Mode2.H) return Mode2.H;
            if (state == Mode2.Y) selectCount++;
        }

        if (selectCount == 0) return Mode2.N;
        return selectCount == node.getChildCount() ? Mode2.Y : Mode2.H;
    }

    private Mode2 stateOfItem(Asset asset) {
        if (selected.contains(asset)) return Mode2.Y;
        return Mode2.N;
    }

    private Mode2 stateOfValue(EditableItem item) {
        if (selected.contains(item)) return Mode2.Y;
        return Mode2.N;
    }

    static Mode2 nodeState(ItemSelectionTree tree, DefaultMutableTreeNode node) {
        return tree.stateOfNode(node);
    }

    static Set selectedOf(ItemSelectionTree tree) {
        return tree.selected;
    }

    // Decodes the obfuscated group label.
    static {
        char[] chars = "".toCharArray();
        int j = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 63;
                    break;
                case 4:
                    mask = 76;
                    break;
                case 5:
                    mask = 108;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (33 ^ mask));
            j++;
        } while (j < chars.length);
        groupLabel = new String(chars).intern();
    }
}
