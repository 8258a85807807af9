/*
 * Totals items and cells in one of two modes fixed at construction. With the workspace's fast mode
 * off, it sums their quantities as doubles; with it on, it keeps the highest grade seen. A null
 * result field marks the summing mode, so every method branches on it.
 */
package app.tree;

public class ExpressionAccumulator implements Accumulator {

    private final Workspace context;
    private double sum = 0;
    private Rank result;
    private int count;
    
    public ExpressionAccumulator(Workspace context) {
        this.context = context;
        if (context.isFastMode())
            this.result = Grade.UNRATED;
    }
    
    @Override
    public void reset() {
        sum = 0;
        // Reassigns only in grade mode, so reset never switches modes, and count is left as it is.
        if (this.result != null)
            this.result = Grade.UNRATED;
    }

    @Override
    public Object getResult() {
        if (result == null)
            return Quantity.fromDouble(context, sum);
        else
            return result;
    }
    
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void accumulate(Item event, TreeNode4 options) {
        if (event != null) {
            count++;
            if (result == null) {
                Quantity n = event.createTextStyle(options);
                // For example, quantities 2.5 and 4 give a sum of 6.5, which getResult wraps in a
                // Quantity.
                sum += n.getDoubleValue();
            }
            else {
                Rank i = event.createWeight(options);
                result = Grade.max(result, i);
            }
        }
    }

    @Override
    public void accumulate(Cell3 cell, TreeNode4 options) {
        if (cell != null) {
            count++;
            if (result == null) {
                Quantity n = cell.computeTotal(options);
                sum += n.getDoubleValue();
            }
            else {
                Rank i = cell.computeGrade(options);
                result = Grade.max(result, i);
            }
        }
    }
    
}
