package app.tree;

/**
 * A version of ScoreReportBase whose scale consists of numbered labels from zero up to the maximum.
 */

public abstract class IndexedReportBase extends ScoreReportBase
{
    /**
     * Constructs a new instance of IndexedReportBase.
     * 
     * @param context       The current chart context.
     */

    IndexedReportBase(Workspace context)
    {
        super(context);
    }

    /**
     * Creates and returns a scale with labels from zero up to 'max'.
     * 
     * @param min  Is ignored in this implementation.
     * @param max  The maximum value.
     * @return Creates the scale for this graph.
     */
    
    @Override
    protected DataSeries createScale(double min, double max)
    {
        DataSeries series = new DataSeries(title, false);
        int i = 0;
        do
        {
            series.addPoint(String.format(labelFormat, i), i);
            i++;
        }
        while (i - 1 < max);

        return series;
    }

    private static final String labelFormat;

    static {
        char[] chars = "".toCharArray();
        int position = 0;
        do
        {
            if (chars.length == 0) break;
            int mask;
            switch (position % 7)
            {
                case 0: mask = 108; break;
                case 1: mask = 39; break;
                case 2: mask = 47; break;
                case 3: mask = 74; break;
                case 4: mask = 22; break;
                case 5: mask = 75; break;
                default: mask = 19; break;
            }
            chars[position] = (char) (chars[position] ^ (53 ^ mask));
            position++;
        }
        while (position < chars.length);
        labelFormat = new String(chars).intern();
    }

}
