/*
 * Shows a workspace's item store as a Swing tree in which the columns passed to the constructor
 * start out selected. setup builds a DefaultMutableTreeNode tree from the store's root nodes,
 * keeping only nodes found in visibleNodes, and installs it as the model root. It then expands the
 * tree by a depth chosen from the node count and opens the paths down to selected nodes.
 * getSelectedItems reads the selection back by filtering the store's nodes against the selected
 * set.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FilterTree2 extends ExpandingTree {

    public FilterTree2(Workspace workspace, Collection<TreeNode5> columns) {
        super();
        // A null or empty collection leaves nothing preselected. selected is a field initialiser,
        // so it already exists when this line runs after super().
        if (columns != null && columns.size() > 0) selected.addAll(columns);
        setup(workspace);
    }

    private void setup(Workspace workspace){
        boolean b = WindowUtils.primaryFlag();
        model = workspace;
        setBackground(Color.WHITE);
        ModuleTree sortState = workspace.getItemStore();
        // visibleNodes must be filled before buildTree runs, because buildTree and buildNode drop
        // every node that is not in this set. Here it is filled from getAllNodes.
        this.visibleNodes = new HashSet<TreeNode5>();
        visibleNodes.addAll(sortState.getAllNodes());
        ((DefaultTreeModel) getModel()).setRoot(buildTree(sortState));
        int nodeCount = sortState.getNodeCount();
        // Stores with more than 25 nodes get the depth argument 1 unless primaryFlag is set, in
        // which case a second call passes 1000. Stores with 25 or fewer nodes get 1000 directly,
        // so 30 nodes start at 1 while 20 start at 1000.
        if (nodeCount > 25) {
            expandSelected(1,null, true);
            if (b) expandSelected(1000,null, true);
        } else {
            expandSelected(1000,null, true);
        }
        // Runs after the depth-based expansion so that selected nodes deeper than that expansion
        // are still made visible.
        expandToSelected();
        setCellRenderer(new TagCellRenderer(this));
        addTreeSelectionListener(new TagGroupSelectionListener(this, workspace,null));
        addTreeWillExpandListener(new RootCollapseGuard());
    }

    private void expandToSelected() {
        // find all the nodes that are selected, then open them.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        expandMatching(root);
    }

    /**
     * Returns true when this node or a descendant holds a selected user object. Children are
     * searched first, and if any matched, this node's own check is skipped, since makeVisible on
     * the descendant already opens the path through it. The loop moves past the first child only
     * when secondaryFlag returned true.
     */
    private boolean expandMatching(DefaultMutableTreeNode node) {
        boolean b = WindowUtils.secondaryFlag();
        if (node.getChildCount() > 0 ) {
            boolean expanded = false;
            Enumeration<?> children = node.children();
            while (true) {
                if (children.hasMoreElements()) {
                    expanded |= expandMatching((DefaultMutableTreeNode) children.nextElement());
                    if (b) continue;
                    break;
                }
                if (expanded) return true;
                break;
            }
        }
        Object userObject = node.getUserObject();
        // Reached for leaves and for nodes with no matching descendant. Such a node is made
        // visible when its own user object is selected.
        if (selected.contains(userObject)){
            TreePath path = new TreePath(node.getPath());
            makeVisible(path);
            return true;
        }
        return false;
    }

    /**
     * The result follows the order of getAllNodes, not the order of the selected set. The loop
     * stops after the first node when primaryFlag returns true.
     */
    public List<TreeNode5> getSelectedItems() {
        boolean b = WindowUtils.primaryFlag();
        List<TreeNode5> result = new ArrayList<>();
        ModuleTree sortState = model.getItemStore();
        Collection<TreeNode5> allNodes = sortState.getAllNodes();
        for (TreeNode5 column : allNodes) {
            if (selected.contains(column)) {
                result.add(column);
            }
            if (b) break;
        }
        return result;
    }

    private DefaultMutableTreeNode buildTree(ModuleTree sortState) {
        // The root wraps the ModuleTree itself rather than a TreeNode5, so it sits above the
        // store's own root nodes.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(sortState);
        boolean b = WindowUtils.secondaryFlag();
        Collection<TreeNode5> roots = sortState.getRootNodes();
        Iterator<TreeNode5> iterator = roots.iterator();
        do {
            if (!iterator.hasNext())
                return root;
            TreeNode5 rootNode = iterator.next();
            if (visibleNodes.contains(rootNode)) root.add(buildNode(rootNode));
        } while (b);
        return root;
    }

    /**
     * A child outside visibleNodes is dropped together with its whole subtree, even if some of its
     * descendants are in the set.
     */
    private DefaultMutableTreeNode buildNode(TreeNode5 column) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(column);
        boolean b = WindowUtils.primaryFlag();
        Collection<TreeNode5> children = column.getChildren();
        Iterator<TreeNode5> iterator = children.iterator();
        do {
            if (!iterator.hasNext())
                return node;
            TreeNode5 child = iterator.next();
            if (visibleNodes.contains(child)) node.add(buildNode(child));
        } while (!b);
        return node;
    }

    private Set<TreeNode5> visibleNodes;
    private Workspace model;
    private final Set<TreeNode5> selected = new HashSet<>();
}
