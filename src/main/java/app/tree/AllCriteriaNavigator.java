package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** Navigates forward to the next node whose scores over all criteria
    are out of order. */
class AllCriteriaNavigator extends TreeNavigator
{
    private final Workspace                   context;
    private AbstractViewPanel                         view;
    private CollapsingTree                            tree;
    private DefaultMutableTreeNode                    rootNode;
    private RowHeightTable                            table;
    private Layout                                 evaluator;
    private FieldTableModel                           tableModel;
    private DefaultMutableTreeNode                    lastFound = null;

    AllCriteriaNavigator(Workspace context)
    {
        this.context = context;
    }

    /** Attaches this navigator to the given panel. */
    @Override
    public void attach(AbstractViewPanel pane)
    {
        this.view = pane;

        if (pane != null)
        {
            this.tableModel = (FieldTableModel)pane.getStatusModel().getModel();
            this.evaluator  = pane.getSettings();
            this.tree       = pane.getModelState();
            this.rootNode   = (DefaultMutableTreeNode)
                              ((DefaultTreeModel)tree.getModel()).getRoot();
            this.table      = pane.getStatusModel();
            navigate();
        }
    }

    /**
     * Performs the navigation search for the panel to find and display
     */
    @Override
    public void navigate()
    {
        if (tree == null || table == null)
            return;

        TreePath path = tree.getSelectionPath();
        DefaultMutableTreeNode selected;

        if (path != null)
            selected = (DefaultMutableTreeNode) path.getLastPathComponent();
        else
            selected = lastFound;   // deselect restores last-visited location

        if (selected == null)
            selected = rootNode;

        DefaultMutableTreeNode target = findTarget(selected);

        if (target != null)
        {
            lastFound = target;
            TreePath target1 = new TreePath(target.getPath());
            tree.makeVisible(target1);
            tree.setSelectionPath(target1);
            view.layoutContent();

            TreeViews.scrollAndRender
                (target1, tableModel.treeColumn, tree, table);
        }
    }

    /**
     * Walks forward from startNode, wrapping once to rootNode, and returns
     * the first stop point, or null after a full cycle.
     */
    private DefaultMutableTreeNode findTarget(DefaultMutableTreeNode startNode)
    {
        DefaultMutableTreeNode node    = startNode;
        boolean                wrapped = false;
        boolean                isLeaf = isSkippable(startNode);

        try
        {
            while (true)
            {
                DefaultMutableTreeNode nxt = stepNode(node, isLeaf);

                if (nxt == null)
                {
                    if (wrapped)
                        break;          // already wrapped once

                    // continue from the root
                    nxt     = rootNode;
                    wrapped = true;
                }

                node = nxt;

                // wrapped a full cycle back to the starting node
                if (node == startNode)
                    break;

                isLeaf = isSkippable(node);
                if (isBlocking(node))
                    return node;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return null;
    }

    /**
     * Returns true for items whose children should be skipped
     * (go to next sibling instead).
     */
    private boolean isSkippable(DefaultMutableTreeNode node)
    {
        try
        {
            TreeNode3 item = (TreeNode3) node.getUserObject();

            if (!evaluator.accepts(item))
                return true;        // not visible -> treat as leaf

            if (TreeItem.hasEntriesIn(item, evaluator.getEvaluator()))
                if (allRulesPass(evaluator, item))
                    return true;    // passing item -> no-enter leaf

            for (TreeNode4 criterion : context.getModuleLoader().getAttributes())
            {
                CreditRating result = evaluator.resolveResult(item, criterion);

                if (result.requireFirstSymbol() != result.getSecondSymbol())
                    return false;
            }

            return true;            // all results agree -> treat as leaf
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns true only for an item that must be stopped at.
     * A passing item is not a blocking point.
     */
    private boolean isBlocking(DefaultMutableTreeNode node)
    {
        try
        {
            TreeNode3 item = (TreeNode3) node.getUserObject();

            if (!evaluator.accepts(item))
                return false;       // hidden -> skip, not a stop point

            if (TreeItem.hasEntriesIn(item, evaluator.getEvaluator()))
                if (allRulesPass(evaluator, item))
                    return false;   // passes -> pass through invisibly

            if (isOutOfOrder(item))
                return true;        // stop point

            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Answers whether a score over the criteria is lower than the one
     * before it, ignoring ANY and NA scores
     */
    private boolean isOutOfOrder(TreeNode3 item)
    {
        float lastResult = -100;

        for (TreeNode4 criterion : context.getModuleLoader().getAttributes())
        {
            Score result = item.scoreFor(evaluator, criterion);

            if (result == Score.ANY ||
                result == Score.NA)
                continue;

            if (lastResult > result.getValue())
                return true;

            lastResult = result.getValue();
        }

        return false;
    }
}
