package app.tree;

/**
 * Score computation whose scores are the counts given by the workspace options.
 */

public final class CountScoreDialog extends ScoreDialog
{
    /**
     * Constructs a new instance of a scoreboard showing numerical data.
     * 
     * @param context      The current context.
     */
    
    public CountScoreDialog(Workspace context)
    {
        super(context);
        this.engine = context.getOptions();
    }

    private final RankedIndex engine;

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
        Quantity score = engine.scoreOf(theNode, theView, null, null);
        if (score != null)
            return score;

        return Quantity.blank();
    }
}
