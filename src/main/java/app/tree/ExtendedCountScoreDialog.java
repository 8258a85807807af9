package app.tree;

/**
 * This version of score dialog gets its scores from an extended score provider, which
 * tells how many times each view satisfies a given node.
 */

public final class ExtendedCountScoreDialog extends ScoreDialog
{
    /**
     * Constructs a new instance of the score dialog.
     * 
     * @param context      The current context.
     */
    
    public ExtendedCountScoreDialog(Workspace context)
    {
        super(context);
        this.provider = context.getOptionsContext();
    }

    private final ExtendedScoreEngine provider;

    /**
     * Returns the score of the view for the given node.
     * 
     * @param theNode   The attribute group.
     * @param theView   The view in this tuple.
     * @return The value of the view.
     */

    @Override
    Object evaluate(TreeNode4 theNode, TreeNode6 theView)
    {
        Quantity score = provider.scoreOf(theNode, theView, null, null, null, null);
        if (score != null)
            return score;

        return Quantity.blank();
    }
}
