package app.tree;

import javax.swing.JFrame;

// A version of ScoreDialog whose scale consists of numbered labels from zero up to the maximum.

public abstract class IndexedScoreDialog extends ScoreDialog
{
    /**
     * Constructs a new instance of IndexedScoreDialog.
     * 
     * @param theParent     The parent of the dialog.
     * @param context       The current chart context.
     * @param listener      Listener waiting for a response from this dialog.
     * @param theTitle      The title of the graph, and dialog.
     * @param titleKey      The key of the title of the dialog.
     */
    
    IndexedScoreDialog(JFrame theParent, Workspace context, IndexCallback listener, String theTitle, String titleKey)
    {
        super(context, listener, theTitle, theParent, titleKey);
    }

    /**
     * Creates an instance without a dialog.
     * 
     * @param context   The current context.
     */
    
    IndexedScoreDialog(Workspace context)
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
                case 0: mask = 84; break;
                case 1: mask = 86; break;
                case 2: mask = 92; break;
                case 3: mask = 42; break;
                case 4: mask = 22; break;
                case 5: mask = 39; break;
                default: mask = 78; break;
            }
            chars[position] = (char) (chars[position] ^ (82 ^ mask));
            position++;
        }
        while (position < chars.length);
        labelFormat = new String(chars).intern();
    }
}
