package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** Navigates forward to the next node whose position is
    {@link Position#HERE} and expands it. */
class ChildNavigator extends TreeNavigator
{
    private AbstractViewPanel                         view;
    private CollapsingTree                            tree;
    private DefaultMutableTreeNode                    rootNode;
    private RowHeightTable                            table;
    private Layout                                 evaluator;
    private FieldTableModel                           tableModel;
    private DefaultMutableTreeNode                    lastFound = null;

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
            tree.expandPath(target1);
            tree.makeVisible(target1);
            tree.setSelectionPath(target1);
            view.layoutContent();

            TreeViews.scrollAndRender
                (childPath(target1), tableModel.treeColumn, tree, table);
        }
    }

    /**
     * Returns the path of the node's second child, or of its only child,
     * or the path itself when the node has no children
     */
    private TreePath childPath(TreePath path)
    {
        try
        {
            DefaultMutableTreeNode tnode =
                (DefaultMutableTreeNode)path.getLastPathComponent();

            int childCount = tnode.getChildCount();
            int index      = Math.min(2, childCount) - 1;
            DefaultMutableTreeNode child =
                (DefaultMutableTreeNode)tnode.getChildAt(index);
            path = new TreePath(child.getPath());
        }
        catch (Exception e)
        {
            // no child: keep the node's own path
        }

        return path;
    }

    /**
     * Walks forward from startNode, wrapping once to rootNode, and returns
     * the next node at the current position, or null after a full cycle.
     */
    private DefaultMutableTreeNode findTarget(DefaultMutableTreeNode startNode)
    {
        DefaultMutableTreeNode node = startNode;
        boolean                wrapped = false;
        boolean                entered = isSkippable(startNode);

        try
        {
            while (true)
            {
                DefaultMutableTreeNode next = stepNode(node, entered);

                if (next == null)
                {
                    if (wrapped)
                        break;          // already wrapped once

                    // continue from the root
                    next    = rootNode;
                    wrapped = true;
                }

                node = next;

                // wrapped a full cycle back to the starting node
                if (node == startNode)
                    break;

                entered = isSkippable(node);

                if (isHere(node))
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
     * No node's children are skipped
     */
    private boolean isSkippable(DefaultMutableTreeNode node)
    {
        return false;
    }

    /**
     * Answers whether the node's item resolves to {@link Position#HERE}
     */
    private boolean isHere(DefaultMutableTreeNode tnode)
    {
        try
        {
            TreeNode3 item  = (TreeNode3)tnode.getUserObject();
            Position        here = evaluator.resolveLevel(item);

            return here == Position.HERE;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
