package app.tree;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract base class for scoreboards without a dialog.  The class accepts a list of
 * symbol entries and a list of attribute groups, and returns a graph result set that
 * can be used to produce a graph from them.
 */

public abstract class ScoreReportBase
{
    // The name of this scoreboard, along with a caption we construct from it for the chart.
    protected String title;
    private String caption;

    // context
    private final Workspace context;

    private Set<TreeNode4> selected = new HashSet<TreeNode4>();

    ScoreReportBase(Workspace context)
    {
        this.context = context;
    }

    /**
     * Returns a map containing score using records in the passed result set.
     * 
     * The entries provide the rows for the graph, the nodes provide the things to
     * measure scores from.
     * 
     * @param entries   The list of entries to graph.
     * @param nodes     The list of nodes to measure.
     * 
     * @return The score result set.
     */
    
    public DataRow computeResult(List<SymbolEntry> entries, List<TreeNode4>nodes)
    {
        TextList names = new TextList("");
        for (SymbolEntry entry : entries)
            names.addWithAlias(entry.getPrefix(), entry.getFullText());

        // We have no solid indication of how much theScore to compute with until we actually run through the computation once.
        // Then we will know the minimum and maximum of the non-zero scores.
        double minimum = Double.MAX_VALUE;
        double maximum = 0;

        // Run through each attribute group.
        SeriesList list = new SeriesList();
        for (TreeNode4 node : nodes)
        {
            // This series is named after the node we're computing.
            DataSeries2 series = new DataSeries2(node.getName(), names.size());

            // Each node is compared with each of the entries.
            for (SymbolEntry entry : entries)
            {
                // Add the theScore to our model and update our minimum and maximum.
                double theScore = computeScore(node, entry);
                series.add(theScore);
                if (theScore == 0)
                    continue;
                if (theScore < minimum)
                    minimum = theScore;
                if (theScore > maximum)
                    maximum = theScore;
            }

            // Add the series to the list.
            list.add(series);
        }

        // Create the result.
        DataSeries scale = createScale(minimum, maximum);
        return new DataRow(caption, names, scale, list);
    }
    
    /**
     * Creates the scale of the result chart.
     * 
     * @param min   The minimum value.
     * @param max   The maximum value, the scale is computed from these numbers.
     * @return      Data series of the scale.
     */
    
    protected DataSeries createScale(double min, double max)
    {
        return DataSeries.create(context, min, max, true);
    }
    
    /**
     * Returns the score for the specified node and entry.
     * 
     * @param node      The node of the indicator, group, or family.
     * @param entry     The entry in the entry list.
     * @return          The theScore for the combination.
     */
    
    private double computeScore(TreeNode4 node, SymbolEntry entry)
    {
        try
        {
            Object value = evaluate(node, entry);
            if (value instanceof Quantity)
                return Quantity.intValue((Quantity) value);
            else if (value instanceof Grade)
            {
                double num = ((Grade) value).getValue();
                return num / 100.0;
            }
        }
        catch (Exception e)
        {
            AppLog.printError(e);
        }

        return 0;
    }

    abstract Object evaluate(TreeNode4 node, SymbolEntry set);
}
