package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base for navigators that step through the tree to the next node
 * matching their criteria.
 */
public abstract class TreeNavigator
{
    /**
     * Attaches this navigator to the given panel.
     *
     * @param panel the panel to navigate
     */
    abstract void attach(AbstractViewPanel panel);

    /**
     * Performs the navigation to the next matching node.
     */
    abstract void navigate();

    /**
     * Steps to the next node in document order, or, when
     * {@code skipSubtree} is true, past the node's children to the next
     * sibling of the node or of one of its ancestors.
     *
     * @param node          current node
     * @param skipSubtree   true = do not enter the node's children
     * @return              next node or null at the end of the document
     */
    DefaultMutableTreeNode stepNode(DefaultMutableTreeNode node, boolean skipSubtree)
    {
        if (!skipSubtree)
            return node.getNextNode();

        DefaultMutableTreeNode next = node.getNextSibling();

        while (next == null)
        {
            // sibling in the parent group, or null at the end of the parent children
            node = (DefaultMutableTreeNode)node.getParent();

            if (node == null)
                return null;

            // go back to parent and search for next sibling
            next = node.getNextSibling();
        }

        return next;
    }

    /**
     * Checks whether an item passes the rules of all criteria.
     *
     * @param eval  the evaluation settings
     * @param item  the item to test
     * @return      true if every rule returns 1
     */
    boolean allRulesPass(Layout eval, TreeNode3 item)
    {
        for (TreeNode4 criterion : eval.getWorkspace().getModuleLoader().getAttributes())
        {
            int rating = eval.getEvaluator().check(item, criterion);

            if (rating != 1)
                return false;
        }
        return true;
    }

    /**
     * Checks whether an item matches a specific criterion.
     *
     * @param eval  the evaluation settings
     * @param item  the item to test
     * @param c     the criterion to test
     * @return      true if the rule returns 1
     */
    boolean ruleMatches(Layout eval, TreeNode3 item, TreeNode4 c)
    {
        return eval.getEvaluator().check(item, c) == 1;
    }

    /**
     * Checks whether an item matches two criteria.
     *
     * @param eval  the evaluation settings
     * @param item  the item to test
     * @param c1    first criterion
     * @param c2    second criterion
     * @return      true if both rules return 1
     */
    boolean bothRulesMatch(Layout eval, TreeNode3 item,
                           TreeNode4 c1, TreeNode4 c2)
    {
        int r1 = eval.getEvaluator().check(item, c1);

        if (r1 != 1)
            return false;

        int r2 = eval.getEvaluator().check(item, c2);

        if (r2 != 1)
            return false;

        return true;
    }
}
