/*
 * Asks the user, through a confirm dialog, for two columns and a direction. It then moves the tree
 * selection to the next node after the current one whose record has rising or falling scores.
 * attach gathers the view's tree, root, table model and filter and runs the first search. navigate
 * repeats the search from the current selection, or from the last node found when nothing is
 * selected. The search walks nodes with the inherited stepNode, wraps once to the root and stops
 * when it reaches its start node again. A found node is stored in lastNode, brought into view,
 * selected and scrolled to.
 */
package app.tree;

import java.awt.Window;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Child of TreeNavigator; selects the next displayed node whose column
 * scores rise (ascending) or fall (descending), either between
 * successive columns or between two chosen columns.
 */
class OrderedNodeFinder extends TreeNavigator {
    /**
     * Node most recently found by a search; it is the start point when the tree has no selection,
     * so repeated navigate calls move forward from it.
     */
    private DefaultMutableTreeNode lastNode = null;
    /**
     * Owner window for the column dialog shown by attach.
     */
    private final Window parent;
    private AbstractViewPanel host;
    private CollapsingTree tree;
    private DefaultMutableTreeNode root;
    private RowHeightTable model;
    private final Workspace settings;
    private Layout filter;
    /**
     * Columns chosen in the dialog; when attach reaches its search both are non-null and different
     * objects, and navigate reads them to choose between selectBetween and selectAndReveal.
     */
    private TreeNode4 fromCriterion;
    private TreeNode4 toCriterion;
    /**
     * Directions chosen in the dialog; attach stops when neither is set. If both are set,
     * matchesBetween tests only the rising order, while isBestOrder accepts either.
     */
    private boolean ascending;
    private boolean descending;
    private FieldTableModel treeModel;
    /**
     * Message key for the dialog title, resolved through Messages.get and built once in the static
     * block below.
     */
    private static final String titleKey;
    static {
        char[] vect = "".toCharArray();
        int kx, gx, mx;
        for (kx = 0, gx = vect.length, mx = 19;
            gx > 1 ? kx < gx : mx != 0;
            vect[kx] ^= mx ^ (kx % 7 != 1 ? (kx % 7 != 0 ? (kx % 7 != 2 ? (kx
                        % 7 != 3 ? (kx % 7 != 4 ? (kx % 7 != 5 ? 122 : 45) : 10)
                            : 76) : 45) : 125) : 1), kx++) {
                                    if (vect.length == 0) break;
                                    ;
                                }
        titleKey = new String(vect).intern();
    }

    /**
     * Keeps the dialog owner and the workspace whose columns are offered; no view is attached
     * until attach runs.
     */
    OrderedNodeFinder(Window parent, Workspace settings) {
        this.parent = parent;
        this.settings = settings;
    }

    /* (non-Javadoc)
     * @see app.tree.TreeNavigator#attach(app.tree.AbstractViewPanel)
     */
    @Override
    public void attach(AbstractViewPanel host) {
        this.host = host;
        // A null host only replaces the stored host; tree, model and the chosen columns keep their
        // earlier values.
        if (host == null) {
            return;
        }
        treeModel = (FieldTableModel) host.getStatusModel().getModel();
        filter = host.getSettings();
        // With fewer than two columns there is nothing to compare, so no dialog is shown. This
        // count uses getAllItems, while selectAndReveal and isBestOrder use getItems.
        if (settings.getModuleLoader().getAllItems().size() < 2) {
            return;
        }
        OrderDialog selector = new OrderDialog(settings, treeModel.getFieldNames(),
            treeModel.getFieldOrder());
        // Cancelling or closing the dialog ends attach before tree and model are set, so after a
        // first attach that ends here navigate does nothing.
        if (JOptionPane.showConfirmDialog(parent, selector, Messages.get(titleKey),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        fromCriterion = selector.getFirstChoice();
        toCriterion = selector.getSecondChoice();
        // A column compared with itself can never rise or fall, so a missing choice, or the same
        // column object twice, ends attach without a search.
        if (fromCriterion == null || toCriterion == null || fromCriterion ==
            toCriterion) {
            return;
        }

        ascending = selector.isAscending();
        descending = selector.isDescending();
        if (!ascending && !descending) {
            return;
        }
        // Tree, root and model are set only after a valid choice; navigate treats non-null tree
        // and model as the sign that a search can run.
        tree = host.getModelState();
        root = (DefaultMutableTreeNode) ((DefaultTreeModel) tree
                .getModel()).getRoot();
        model = host.getStatusModel();

        // Runs the search at once, so the first matching node is shown as soon as attach
        // completes.
        selectBetween(fromCriterion, toCriterion);
    }

    /* (non-Javadoc)
     * @see app.tree.TreeNavigator#navigate()
     */
    @Override
    public void navigate() {
        String[] benchmark = AbstractViewPanel.getFlags();
        if (tree == null || model == null) { // not attached to a view
            return;
        }
        // Without both chosen columns, the search falls back to comparing successive columns; when
        // getFlags returns null it ends there.
        if (fromCriterion == null || toCriterion == null) {
            selectAndReveal();
            if (benchmark == null) {
                return;
            }
        }
        // With both columns set, the search compares those two columns directly.
        selectBetween(fromCriterion, toCriterion);
    }

    private void selectAndReveal() {
        String[] benchmark = AbstractViewPanel.getFlags();
        // At least two columns in getItems are needed, because isBestOrder compares each column
        // with the one before it.
        if (settings.getModuleLoader().getItems().size() < 2) {
            return;
        }
        DefaultMutableTreeNode startNode;
        DefaultMutableTreeNode next;
        TreePath path;

        // The start point is the selected node, else lastNode, else the root. The start node
        // itself is never returned, since findTarget stops when the walk comes back to it.
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) { // no node is selected
            startNode = lastNode;
            if (benchmark != null) {
                startNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
            }
        } else {
            startNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
        }
        if (startNode == null) { // search from the top
            startNode = root;
        }
        next = findTarget(startNode);
        if (next != null) {
            lastNode = next;
            path = new TreePath(next.getPath());

            /* make the table record corresponding to "next" in the
             * tree view visible
             */
            tree.makeVisible(path);
            // makeVisible runs first so the node's parents are open before it is selected;
            // layoutContent then refreshes the host before the table is scrolled to the selected
            // row.
            tree.setSelectionPath(path);

            host.layoutContent();

            TreeViews.scrollAndRender(path, treeModel.selectedRow, tree, model);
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
        DefaultMutableTreeNode current = startNode;
        boolean exhausted = false;
        String[] benchmark = AbstractViewPanel.getFlags();
        // cmp is the flag stepNode takes for its next step. It is first taken from isCandidate on
        // the start node and is then recomputed for each node visited.
        boolean cmp = isCandidate(startNode);

        try {
            while (true) {
                current = stepNode(current, cmp);
                // stepNode returns null at the end of the walk. The first time, the search
                // restarts at the root and marks the walk as wrapped; the second time it gives up.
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

                    // A node that isExcluded rejects is passed over by stepping on. A node it
                    // accepts is returned when getFlags returns null.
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
            // Any exception from stepNode or from the checks ends the search with no result.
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

        // Returns true when the filter rejects the record, when the record has entries in the root
        // column and all rules pass, or when isBestOrder finds a rising or falling pair. Any
        // exception gives false.
        try {
            TreeNode3 current =
                (TreeNode3) startNode.getUserObject();

            try {
                if (!filter.accepts(current)) {
                    return true;
                }
            } catch (Exception e) {
                // unwrap hands back the same exception, so it reaches the outer catch and the
                // result is false.
                throw unwrap(e);
            }

            try {
                if (
                    TreeItem.hasEntriesIn(current,
                        this.filter.getRootColumn())) {
                    if (
                        allRulesPass(
                            this.filter
                           ,current)) {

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
     * Gives the opposite answer to isCandidate for its first two tests, so a rejected record, or
     * one with entries whose rules all pass, is not chosen. Otherwise the node is chosen when
     * isBestOrder holds, and an exception gives false.
     */
    private boolean isExcluded(DefaultMutableTreeNode startNode) {

        try {
            TreeNode3 current =
                (TreeNode3) startNode.getUserObject();
            try {
                if (!filter.accepts(current)) {
                    return false;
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
                            this.filter
                           ,current)) {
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
     * Walks the columns in getItems order and returns true at the first neighbouring pair whose
     * scores rise (ascending) or fall (descending). For example, with scores 4, 4, 7 and ascending
     * set, 4 against 4 is neither and 4 against 7 rises, so the result is true. A single column
     * gives false, because there is no pair to compare.
     */
    private boolean isBestOrder(TreeNode3 entry) {
        Score prevailing = null;
        String[] benchmark = AbstractViewPanel.getFlags();
        Iterator<TreeNode4> columns =
            settings.getModuleLoader().getItems().iterator();
        TreeNode4 column;
        while (columns.hasNext()) {
            column = (TreeNode4) columns.next();
            CreditRating data = filter.resolveResult(entry, column);
            // The symbols are compared by reference. A column whose first and second symbol are
            // not the same object ends the walk with false before any later pair is checked.
            if (data.requireFirstSymbol()
                   != data.getSecondSymbol()) {

                return false;
            }
            if (prevailing != null) {
                if (
                    ascending
                    && prevailing.getValue()
                       < data.requireFirstSymbol().getValue()) {

                    return true;
                }
                if (
                    descending
                    && prevailing.getValue()
                       > data.requireFirstSymbol().getValue()) {

                    return true;
                }
            }
            prevailing = data.requireFirstSymbol();
            // When getFlags is non-null, only the first column is read, so no pair is formed and
            // the result is false.
            if (benchmark != null) {
                break;
            }
        }
        return false;
    }

    /**
     * Selects the next displayed node whose scores for "fromCriterion"
     * and "toCriterion" are in ascending or descending order.
     *
     * @param fromCriterion the first column
     * @param toCriterion   the second column
     */
    private void selectBetween(
        TreeNode4 fromCriterion,
        TreeNode4 toCriterion) {
        String[] benchmark = AbstractViewPanel.getFlags();
        // Same guard as in attach, because a column compared with itself never rises or falls.
        if (fromCriterion == toCriterion) {
            return;
        }

        DefaultMutableTreeNode startNode;
        DefaultMutableTreeNode next;
        TreePath path;

        // The start point is the selected node, else lastNode, else the root, as in
        // selectAndReveal.
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) { // no node has been selected
            startNode = lastNode;
            if (benchmark != null) {
                startNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
            }
        } else {
            startNode =  (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
        }
        if (startNode == null) {
            startNode = root;
        }

        next = findBetween(
                   startNode
                  ,fromCriterion
                  ,toCriterion
               );

        // On a match the node becomes lastNode and is revealed, selected and scrolled to in the
        // same order as in selectAndReveal.
        if (next != null) {
            lastNode = next;
            path = new TreePath(next.getPath());

            /* make the table record corresponding to "next" in the
             * tree view visible
             */
            tree.makeVisible(path);
            tree.setSelectionPath(path);

            host.layoutContent();

            TreeViews.scrollAndRender(path, treeModel.selectedRow, tree, model);
        }
    }

    private DefaultMutableTreeNode findBetween(
        DefaultMutableTreeNode startNode,
        TreeNode4 fromCriterion,
        TreeNode4 toCriterion) {
        String[] benchmark = AbstractViewPanel.getFlags();
        DefaultMutableTreeNode current = startNode;
        boolean exhausted = false;
        // The first stepNode flag comes from isCandidate on the start node; later flags come from
        // isCandidateBetween with the chosen columns.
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
                    cmp = isCandidateBetween(current, fromCriterion
                            ,toCriterion
                        );

                    // A node is returned when isExcludedBetween accepts it and getFlags returns
                    // null; otherwise the walk steps on.
                    if (!isExcludedBetween(current, fromCriterion
                                ,toCriterion
                            )) {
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
     * Mirrors isCandidate, but uses bothRulesMatch with the two columns and matchesBetween in
     * place of allRulesPass and isBestOrder.
     */
    private boolean isCandidateBetween(
        DefaultMutableTreeNode startNode,
        TreeNode4 fromCriterion,
        TreeNode4 toCriterion) {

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
                        bothRulesMatch(
                            this.filter,

                            current,
                            fromCriterion,
                            toCriterion)) {

                        return true;
                    }
                }
            } catch (Exception e) {
                throw unwrap(e);
            }

            if (matchesBetween(current, fromCriterion, toCriterion)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Chooses the node only when the filter accepts its record, when bothRulesMatch does not hold
     * for a record with entries in the root column, and when matchesBetween finds the two scores
     * in the chosen order.
     */
    private boolean isExcludedBetween(
        DefaultMutableTreeNode startNode,
        TreeNode4 fromCriterion,
        TreeNode4 toCriterion) {
        try {
            TreeNode3 current =
                (TreeNode3) startNode.getUserObject();
            // This accepts check is outside the inner try, but an exception here still reaches the
            // outer catch and gives false.
            if (!filter.accepts(current)) {
                return false;
            }

            try {
                if (
                    TreeItem.hasEntriesIn(current,
                        this.filter.getRootColumn())) {
                    if (
                        bothRulesMatch(
                            this.filter,

                            current,
                            fromCriterion,
                            toCriterion)) {

                        return false;
                    }
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            if (matchesBetween(
                    current, fromCriterion, toCriterion)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Compares the from column's score with the to column's score for one record, and each result
     * must have the same object as its first and second symbol. For example, from 2 and to 5 gives
     * true when ascending is set. From 5 and to 2 gives true only when descending is set and
     * ascending is not.
     */
    private boolean matchesBetween(
        TreeNode3 entry,
        TreeNode4 fromCriterion,
        TreeNode4 toCriterion) {
        CreditRating data = filter.resolveResult(
                entry,
                fromCriterion
            );
        if (data.requireFirstSymbol()
               != data.getSecondSymbol()) {

            return false;
        }
        CreditRating other = filter.resolveResult(
                entry,
                toCriterion
            );
        if (other.requireFirstSymbol()
               != other.getSecondSymbol()) {

            return false;
        }
        // ascending is checked first, so it decides the result whenever both directions are set.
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
     * Returns its argument unchanged, so each rethrow reaches the enclosing catch.
     */
    private static Exception unwrap(Exception it) {
        return it;
    }
}
