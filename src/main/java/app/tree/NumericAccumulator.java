/*
 * Tracks the largest quantity among items and cells and counts each non-null one. With fast mode
 * off, the maximum is kept as a double and wrapped in a Quantity on request. With it on, it is
 * kept as a Quantity starting from a blank one. Whether result is null selects the mode.
 */
package app.tree;

public class NumericAccumulator implements Accumulator {

    private final Workspace context;
    private double sum = 0;
    private Quantity result;
    private int count;
    
    public NumericAccumulator(Workspace context) {
        this.context = context;
        if (context.isFastMode())
            this.result = Quantity.blank();
    }
    
    @Override
    public void reset() {
        sum = 0;
        if (this.result != null)
            this.result = Quantity.blank();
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
            Quantity n = event.createStyle(options);
            if (result == null)
                sum = Math.max(sum, n.getDoubleValue());
            else
                result = Quantity.max(context, result, n);
        }
    }

    @Override
    public void accumulate(Cell3 cell, TreeNode4 options) {
        if (cell != null) {
            count++;
            Quantity n = cell.computeAmount(options);
            if (result == null)
                sum = Math.max(sum, n.getDoubleValue());
            else
                result = Quantity.max(context, result, n);
        }
    }
    
}
