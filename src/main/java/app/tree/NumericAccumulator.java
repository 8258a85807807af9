package app.tree;

public class NumericAccumulator implements Accumulator {

    private final Workspace context;
    private double sum = 0;
    private Aggregator result;
    private int count;
    
    public NumericAccumulator(Workspace context) {
        this.context = context;
        if (context.isFastMode())
            this.result = Aggregator.blank();
    }
    
    @Override
    public void reset() {
        sum = 0;
        if (this.result != null)
            this.result = Aggregator.blank();
    }

    @Override
    public Object getResult() {
        if (result == null)
            return Aggregator.fromDouble(context, sum);
        else
            return result;
    }
    
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void accumulate(Event event, Attribute options) {
        if (event != null) {
            count++;
            Aggregator n = event.createStyle(options);
            if (result == null)
                sum = Math.max(sum, n.getDoubleValue());
            else
                result = Aggregator.max(context, result, n);
        }
    }

    @Override
    public void accumulate(Cell3 cell, Attribute options) {
        if (cell != null) {
            count++;
            Aggregator n = cell.computeAmount(options);
            if (result == null)
                sum = Math.max(sum, n.getDoubleValue());
            else
                result = Aggregator.max(context, result, n);
        }
    }
    
}
