package app.tree;

/**
 * Score computation whose scores are the sums given by the workspace options.
 */

public final class FilteredScoreDialog extends ScoreDialog
{
    /**
     * Constructs a scoreboard that takes its sums from a RankedIndex.
     * 
     * @param context           The current context.
     */
    
    public FilteredScoreDialog(Workspace context)
    {
        super(context);
        this.engine = context.getOptions();
    }

    private final RankedIndex engine;

    @Override
    Object evaluate(TreeNode4 node, TreeNode6 resultSet)
    {
        Quantity score = engine.sumScore(node, resultSet, null, null);
        if (score != null)
            return score;

        return Quantity.blank();
    }
}
