package app.tree;

/**
 * Indexed score computation whose scores are the ranks given by the options context.
 */

public final class ProviderScoreDialog extends IndexedScoreDialog
{
    /**
     * Constructs and returns a new scoreboard object.
     *   
     * @param context       The current chart context.
     */
    
    public ProviderScoreDialog(Workspace context)
    {
        super(context);
        this.provider = context.getOptionsContext();
    }

    private final ExtendedScoreEngine provider;

    /**
     * Returns the score of the view for the given node.
     *
     * @param theNode   The attribute group.
     * @param theView   The document.
     * @return The value of the view.
     */

    @Override
    Object evaluate(TreeNode4 theNode, TreeNode6 theView)
    {
        Rank score = provider.hitOf(theNode, theView, null, null, null, null);
        if (score != null)
            return score;

        return Grade.UNRATED;
    }
}
