/*
 * Compares one chosen column's score for each record under two filters: the view's filter and a
 * filter built on the parent of that filter's root column. attach builds the second filter, asks
 * for the column and direction in a confirm dialog, stores the view's tree, root and model, and
 * runs the first search; navigate repeats it. The search starts from the selected node, else the
 * last node found, else the root. It steps with the inherited stepNode, wraps once to the root,
 * and selects and reveals the first node whose score rises or falls between the two filters.
 */
package app.tree;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Child of TreeNavigator; selects the next displayed node whose score
 * in a chosen column rises (ascending) or falls (descending) from the
 * current filter to a filter on the parent of its root column.
 */
class PairedNodeFinder extends TreeNavigator {
    /**
     * Last node found; it is the start point when the tree has no selection.
     */
    private DefaultMutableTreeNode lastNode = null;
    private final Window parent;
    private AbstractViewPanel host;
    private CollapsingTree tree;
    private DefaultMutableTreeNode root;
    private RowHeightTable model;
    private final Workspace settings;
    private Layout filter;
    /**
     * Filter on the parent of the view filter's root column, built in attach with the default
     * condition registry and read by every check below.
     */
    private Layout secondFilter;
    /**
     * Column whose score is compared under both filters.
     */
    private TreeNode4 target;
    /**
     * Directions from the dialog; when both are set, isBestOrder tests only the rising order.
     */
    private boolean ascending;
    private boolean descending;
    private FieldTableModel treeModel;
    private static final String titleKey;
    static {
        char[] vect = "".toCharArray();
        int kx, gx, mx;
        for (kx = 0, gx = vect.length, mx = 49;
            gx > 1 ? kx < gx : mx != 0;
            vect[kx] ^= mx ^ (kx % 7 != 1 ? (kx % 7 != 0 ? (kx % 7 != 2 ? (kx
                        % 7 != 3 ? (kx % 7 != 4 ? (kx % 7 != 5 ? 31 : 34) : 60) : 3)
                            : 39) : 98) : 103), kx++) {
                                    if (vect.length == 0) break;
                                    ;
                                }
        titleKey = new String(vect).intern();
    }

    /**
     * Keeps the dialog owner and the workspace passed to the dialog; no view is attached until
     * attach runs.
     */
    PairedNodeFinder(Window parent, Workspace settings) {
        this.parent = parent;
        this.settings = settings;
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
        treeModel = (FieldTableModel) host.getStatusModel().getModel();
        filter = host.getSettings();
        TreeNode5 right = filter.getRootColumn();
        TreeNode5 left = right.getParent();
        // A root column with no parent leaves no second filter to compare with, so attach stops
        // before any dialog.
        if (left == null) {
            return;
        }
        ConditionRegistry sources = AppRegistry.getDefaultSet();
        secondFilter =
            new Layout(left, sources);
        // The dialog is given the names of the root column and of its parent as the two sides of
        // the comparison.
        String fromCriterion = right.toString();
        String toCriterion = left.toString();
        RangeDialog selector = new RangeDialog(settings, fromCriterion, toCriterion, treeModel.getFieldNames());
        // Cancelling ends attach before tree and model are set, so navigate stays idle unless an
        // earlier attach set them.
        if (JOptionPane.showConfirmDialog(parent, selector, Messages.get(titleKey),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        target = selector.getTarget();
        ascending = selector.isAscending();
        descending = selector.isDescending();
        if (!ascending && !descending) {
            return;
        }
        // Set only after a valid choice; navigate checks tree and model before it searches.
        tree = host.getModelState();
        root = (DefaultMutableTreeNode) ((DefaultTreeModel) tree
                .getModel()).getRoot();
        model = host.getStatusModel();

        selectAndReveal();
    }

    /* (non-Javadoc)
     * @see app.tree.TreeNavigator#navigate()
     */
    @Override
    public void navigate() {
        if (tree == null || model == null) { // not attached to a view
            return;
        }

        // Repeats the search with the column, filters and direction kept from attach.
        selectAndReveal();
    }

    private void selectAndReveal() {
        String[] benchmark = AbstractViewPanel.getFlags();
        DefaultMutableTreeNode startNode;
        DefaultMutableTreeNode next;
        TreePath path;

        // The start point is the selected node, else lastNode, else the root.
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) { // no node is selected
            startNode = lastNode;
            if (benchmark != null) {
                startNode =   (DefaultMutableTreeNode) selectionPath
                    .getLastPathComponent();
            }
        } else {
            startNode =
                (DefaultMutableTreeNode) selectionPath
                    .getLastPathComponent();
        }
        if (startNode == null) { // search from the top
            startNode = root;
        }
        next = findTarget(startNode);
        // On a match the node is stored, its parents are opened, it is selected, the host is laid
        // out, and the table is scrolled to the selected row.
        if (next != null) {
            lastNode = next;
            path = new TreePath(next.getPath());

            /* make the table record corresponding to "next" in the
             * tree view visible
             */
            tree.makeVisible(path);
            tree.setSelectionPath(path);

            host.layoutContent();

            TreeViews.scrollAndRender(path,
                treeModel.selectedRow,
                tree,
                model);
        }
    }

    /**
     * Invoked by .selectAndReveal(); steps on from the start node,
     * wrapping round to the root once, until a node passes isExcluded.
     *
     * @param startNode the node to start from
     *
     * @return the node found, or null
     */
    private DefaultMutableTreeNode findTarget(
        DefaultMutableTreeNode startNode) {
        String[] benchmark = AbstractViewPanel.getFlags();
        DefaultMutableTreeNode current = startNode;
        boolean exhausted = false;

        // The flag for the first stepNode call comes from the start node; it is recomputed for
        // each node visited.
        boolean cmp =
            isCandidate(startNode);

        try {
            while (true) {
                current = stepNode(
                                current
                            ,cmp
                            );

                // On the first null from stepNode, the walk restarts at the root; on the second it
                // returns null.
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

                    // A node is returned when isExcluded accepts it and getFlags returns null;
                    // otherwise the walk steps on.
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
            // Any exception ends the search with no result.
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

        // Returns true when neither filter finds a column for the record, or when the record has
        // entries in the view filter's root column and checkFieldAccess gives 1 for the target
        // under both root columns, or when isBestOrder holds. Any exception gives false.
        try {
            TreeNode3 current =
                (TreeNode3) startNode.getUserObject();

            try {
                // The record is cast to TreeItem for lookupColumn, so a record of another type
                // throws here and the result is false.
                if (
                    filter.lookupColumn((TreeItem) current) == null
                    && secondFilter.lookupColumn((TreeItem) current) == null
                    ) {
                    return true;
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            try {
                if (
                    TreeItem.hasEntriesIn(current,
                        this.filter.getRootColumn())) {
                    boolean firstMatches =
                        this.filter.getRootColumn()
                            .checkFieldAccess(current, target)
                            == 1;
                    boolean secondMatches =
                        secondFilter.getRootColumn()
                            .checkFieldAccess(current, target)
                            == 1;

                    if (
                        firstMatches
                        && secondMatches
                        ) {
                        return true;
                    }
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            if (isBestOrder(current)) {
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
        // Gives the opposite answer to isCandidate for its first two tests, so records unknown to
        // both filters, and records passing checkFieldAccess under both, are never chosen.
        // Otherwise the node is chosen when isBestOrder holds.
        try {
            TreeNode3 current =
                (TreeNode3) startNode.getUserObject();
            try {
                if (
                    filter.lookupColumn((TreeItem) current) == null
                    && secondFilter.lookupColumn((TreeItem) current) == null
                    ) {
                    return false;
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            try {
                if (
                    TreeItem.hasEntriesIn(current,
                        this.filter.getRootColumn())) {
                    boolean firstMatches =
                        this.filter.getRootColumn()
                            .checkFieldAccess(current, target)
                            == 1;
                    boolean secondMatches =
                        secondFilter.getRootColumn()
                            .checkFieldAccess(current, target)
                            == 1;

                    if (
                        firstMatches
                        && secondMatches
                        ) {
                        return false;
                    }
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            if (isBestOrder(current)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Compares the target column's score under the view filter with its score under the parent
     * filter. For example, 3 under the view filter and 8 under the parent gives true when
     * ascending is set. 8 and 3 gives true only when descending is set without ascending, and
     * equal scores give false either way.
     */
    private boolean isBestOrder(TreeNode3 entry) {
        CreditRating data =
            filter.resolveResult(entry,
                this.target);

        // A result counts only when its first and second symbol are the same object.
        if (data.requireFirstSymbol()
               != data.getSecondSymbol()) {

            return false;
        }

        CreditRating other =
            secondFilter.resolveResult(entry,
                this.target);

        if (other.requireFirstSymbol()
               != other.getSecondSymbol()) {

            return false;
        }

        if (ascending) {
            return
                data.requireFirstSymbol().getValue()
                < other.requireFirstSymbol().getValue();
        } else if (descending) {
            return
                data.requireFirstSymbol().getValue()
                > other.requireFirstSymbol().getValue();
        }
        return false;
    }

    /**
     * Returns its argument unchanged, so each rethrow reaches the enclosing catch and the result
     * is false.
     */
    private static Exception unwrap(Exception it) {
        return it;
    }
}
