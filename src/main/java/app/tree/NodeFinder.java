package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Child of TreeNavigator; selects the next displayed node whose record
 * fails the filter rules or has an unavailable result in one of the
 * columns.
 */
class NodeFinder extends TreeNavigator {
    private DefaultMutableTreeNode lastNode = null;
    private AbstractViewPanel host;
    private CollapsingTree tree;
    private DefaultMutableTreeNode root;
    private RowHeightTable model;
    private Layout filter;
    private final ColumnTree settings;

    private FieldTableModel treeModel;

    /**
     * Create a next-node finder with the workspace's columns.
     *
     * @param root the workspace.
     */
    NodeFinder(Workspace root) {
        settings = root.getModuleLoader();
    }

    /* (non-Javadoc)
     * @see app.tree.TreeNavigator#attach(app.tree.AbstractViewPanel)
     */
    @Override
    public void attach(AbstractViewPanel host) {
        this.host = host;
        if (host == null) {
            return;
        }

        treeModel =
            (FieldTableModel) host.getStatusModel().getModel();

        filter = host.getSettings();

        tree = host.getModelState();
        root =
            (DefaultMutableTreeNode)
                ((DefaultTreeModel) tree.getModel()).getRoot();
        model = host.getStatusModel();

        navigate();
    }

    /* (non-Javadoc)
     * @see app.tree.TreeNavigator#navigate()
     */
    @Override
    public void navigate() {
        DefaultMutableTreeNode startNode;
        DefaultMutableTreeNode nextReady;
        TreePath path;

        String[] nullIdentifier = AbstractViewPanel.getFlags();
        if (tree == null || model == null) { // not attached to a view
            return;
        }

        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) { // no node is selected
            startNode = lastNode;
            if (nullIdentifier != null) {
                startNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
            }
        } else {
            startNode =
                (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
        }

        if (startNode == null) { // neither a selected nor a last found node
            startNode = root; // search from the top
        }

        nextReady = findTarget(startNode);
        if (nextReady != null) {
            lastNode = nextReady;
            path = new TreePath(nextReady.getPath());

            /* make the table record corresponding to "nextReady" in the
             * tree view visible
             */
            tree.makeVisible(path);
            tree.setSelectionPath(path);

            host.layoutContent();

            TreeViews.scrollAndRender(path, treeModel.selectedRow, tree, model);
        }
    }

    /**
     * Invoked by .navigate(); steps on from the start node, wrapping
     * round to the root once, until a node passes isExcluded.
     *
     * @param startNode the node to start from
     *
     * @return the node found, or null
     */
    private DefaultMutableTreeNode findTarget(DefaultMutableTreeNode startNode) {
        DefaultMutableTreeNode current = startNode;
        boolean exhausted = false;

        String[] benchmark = AbstractViewPanel.getFlags();
        boolean cmp = isCandidate(startNode);

        try {
            while (true) {
                current = stepNode(current, cmp);
                if (current == null) {
                    if (exhausted) {
                        return null;
                    }

                    current = root;
                    exhausted = true;
                }
                while (true) {
                    if (current == startNode) { // searched all the way round
                        return null;
                    }
                    cmp = isCandidate(current);

                    if (!isExcluded(current)) {
                        break;
                    }
                    if (benchmark == null) {
                        return current;
                    }
                    exhausted = true;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Invoked by .findTarget(DefaultMutableTreeNode)
     *
     * @param startNode DefaultMutableTreeNode
     *
     * @return the flag passed to stepNode for the next step
     */
    private boolean isCandidate(DefaultMutableTreeNode startNode) {
        try {
            TreeNode3 current =
                (TreeNode3) startNode.getUserObject();

            try {
                if (!filter.accepts(current)) {
                    return true;
                }
            } catch (Exception e) {
                throw unwrap(e);
            }

            try {
                if (
                    TreeItem.hasEntriesIn(current,
                        this.filter.getRootColumn())) {
                    if (
                        allRulesPass(
                            this.filter, current)) {

                        return true;
                    }
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            if (matchesFilter(current)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Invoked by .findTarget(DefaultMutableTreeNode)
     *
     * @param startNode DefaultMutableTreeNode
     *
     * @return true if the node is the one to select
     */
    private boolean isExcluded(DefaultMutableTreeNode startNode) {
        try {
            TreeNode3 current =
                (TreeNode3) startNode.getUserObject();

            try {
                if (
                    TreeItem.hasEntriesIn(current,
                        this.filter.getRootColumn())) {
                    if (
                        allRulesPass(
                            this.filter, current)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            if (matchesFilter(current)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    private boolean matchesFilter(TreeNode3 entry) {
        String[] benchmark = AbstractViewPanel.getFlags();

        RecordNode record =
            this.filter.getSnapshot()
                .getLayout()
                .getRecordNode();

        Decision decision =
            this.filter.evaluate(
                entry,
                record);
        if (decision == Decision.NO) {
            return true;
        }
        for (TreeNode4 item : settings.getItems()) {
            boolean absent =
                CreditRating.isUnavailable(
                    filter.resolveResult(entry, item));
            if (benchmark != null) {
                return absent;
            }
            if (absent) {
                return true;
            }
            if (benchmark != null) {
                break;
            }
        }
        return false;
    }

    private static Exception unwrap(Exception it) {
        return it;
    }
}
