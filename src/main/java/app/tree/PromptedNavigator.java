package app.tree;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** Navigates forward to the next node whose result lies below a threshold,
    prompted for via {@link SelectionDialog3}. */
class PromptedNavigator extends TreeNavigator
{
    private final Window                      owner;
    private final Workspace                   context;
    private static final String               dialogTitle = "";
    private AbstractViewPanel                         view;
    private CollapsingTree                            tree;
    private DefaultMutableTreeNode                    rootNode;
    private RowHeightTable                            table;
    private NamedGroup                           filter;
    private TreeNode4                           criterion;
    private Score                                 threshold;
    private Layout                                 evaluator;
    private FieldTableModel                           tableModel;
    private DefaultMutableTreeNode                    lastFound = null;
    private int                                       level;

    PromptedNavigator(Window owner, Workspace context)
    {
        this.owner   = owner;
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
            this.evaluator = pane.getSettings();

            // prompt for the criterion, threshold and level to seek
            SelectionDialog3 dlg = new SelectionDialog3
                                         (context, tableModel.getColumnNames());
            int option = JOptionPane.showConfirmDialog
                             (owner, dlg, dialogTitle,
                              JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

            // if cancelled, do nothing
            if (option != JOptionPane.OK_OPTION)
                return;

            criterion = dlg.getCriterion();

            if (criterion == null)
                return;

            threshold = dlg.getThreshold();
            level = dlg.getLevel();

            // below level 3 no filter applies
            if (level < 3)
                filter = null;
            else
                filter = context.getTraceLog().find(dlg.getFilterKey());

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

        selectAndReveal();
    }

    /**
     * Selects and reveals the next matching node
     */
    private void selectAndReveal()
    {
        TreePath            path     = tree.getSelectionPath();
        DefaultMutableTreeNode selected;

        if (path != null)
            selected = (DefaultMutableTreeNode)path.getLastPathComponent();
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
     * Walks forward from startNode, wrapping once to rootNode, searching
     * for a node in the tree that violates the criteria
     */
    private DefaultMutableTreeNode findTarget(DefaultMutableTreeNode startNode)
    {
        DefaultMutableTreeNode selected = startNode;
        boolean                wrapped  = false;
        boolean                entered  = isSkippable(startNode);

        try
        {
            while (true)
            {
                DefaultMutableTreeNode nextNode = stepNode(selected, entered);

                if (nextNode == null)
                {
                    if (wrapped)
                        break;          // already wrapped once

                    // continue from the root
                    nextNode    = rootNode;
                    wrapped     = true;
                }

                selected = nextNode;

                // wrapped a full cycle back to the starting node
                if (selected == startNode)
                    break;

                entered = isSkippable(selected);

                if (isBlocking(selected))
                    return selected;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return null;
    }

    /* answer whether the children of an item are to be skipped
       @param tnode the node to check
       @return true if not even to be reviewed   */
    private boolean isSkippable(DefaultMutableTreeNode tnode)
    {
        try
        {
            TreeNode3 item  = (TreeNode3)tnode.getUserObject();

            if (!evaluator.accepts(item))
                return true;

            if (TreeItem.hasEntriesIn(item, evaluator.getEvaluator()))
                if (ruleMatches(evaluator, item, criterion))
                    return true;

            if (isAcceptable(item))
                return true;

            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /* answer whether an item is a stop point
       @param tnode the node to check
       @return true if to be examined  */
    private boolean isBlocking(DefaultMutableTreeNode tnode)
    {
        try
        {
            TreeNode3 item  = (TreeNode3)tnode.getUserObject();

            if (!evaluator.accepts(item))
                return false;

            if (TreeItem.hasEntriesIn(item, evaluator.getEvaluator()))
                if (ruleMatches(evaluator, item, criterion))
                    return false;

            if (isAcceptable(item))
                return true;

            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /* answer whether a node should be examined
       @param item the evaluated item
       @return true if to be examined */
    private boolean isAcceptable(TreeNode3 item)
    {
        CreditRating result = evaluator.resolveResult(item, criterion);

        if (CreditRating.isUnavailable(result))
            return false;

        // both symbols agree and lie below the threshold
        if (result.requireFirstSymbol() == result.getSecondSymbol()
            && result.requireFirstSymbol().getValue() < threshold.getValue())
            return true;

        // level check when no filter is set
        boolean selected = (filter == null && item.matchesLevel(level));

        // filter check when a filter is set
        selected |= (filter != null && !filter.containsTag(item));

        // selected and below the threshold
        if (selected)
            return result.requireFirstSymbol().getValue() < threshold.getValue();
        else
            return false;
    }
}
