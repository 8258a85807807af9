package app.tree;

/**
 * Indexed scoreboard whose scores are the ranks given by the workspace options for
 * each symbol entry.
 */

public final class ScoreReport extends IndexedReportBase
{
    /**
     * Constructs and returns a new instance of a scoreboard showing numerical data.
     * 
     * @param context      The current context.
     */
    
    public ScoreReport(Workspace context)
    {
        super(context);
        this.engine = context.getOptions();
    }

    private final RankedIndex engine;

    /**
     * Returns the score of the entry for the given node.
     * 
     * @param theNode   The attribute group.
     * @param entry     The symbol entry.
     * @return The value of the entry.
     */

    @Override
    Object evaluate(TreeNode4 theNode, SymbolEntry entry)
    {
        Rank score = engine.hitOf(theNode, null, null, entry);
        if (score != null)
            return score;

        return Grade.UNRATED;
    }
}
