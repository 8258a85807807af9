package app.tree;

/**
 * Score computation whose scores are the sums given by the extended score provider.
 */

public final class ExtendedFilteredScoreDialog extends ScoreDialog
{
    public ExtendedFilteredScoreDialog(Workspace context)
    {
        super(context);
        this.provider = context.getOptionsContext();
    }

    private final ExtendedScoreEngine provider;

    @Override
    Object evaluate(TreeNode4 theNode, TreeNode6 theView)
    {
        Quantity score = provider.sumScore(theNode, theView, null, null, null, null);
        if (score != null)
            return score;

        return Quantity.blank();
    }
}
