package app.tree;

import javax.swing.JFrame;

/**
 * Indexed score dialog whose scores are the ranks given by the workspace options.
 */

public final class CalculatedScoreDialog extends IndexedScoreDialog
{   
    /**
     * Constructs the dialog.
     * 
     * @param theParent         The parent window of this dialog.
     * @param context           The current context for this dialog.
     * @param listener          Listener waiting for the results of this dialog.
     * @param titleKey          The key for the title of the dialog.
     */
    
    public CalculatedScoreDialog(
        JFrame theParent, 
        Workspace context, 
        IndexCallback listener, 
        String titleKey)
    {
        super(theParent, context, listener, Messages.text(CalculatedScoreDialog.titleKey), titleKey);
        this.engine = context.getOptions();
    }

    /**
     * Creates an instance without a dialog.
     * 
     * @param context       The current context.
     */
    
    public CalculatedScoreDialog(Workspace context)
    {
        super(context);
        this.engine = context.getOptions();
    }

    private final RankedIndex engine;

    @Override
    Object evaluate(TreeNode4 node, TreeNode6 set)
    {
        Rank theScore = engine.hitOf(node, set, null, null);
        if (theScore != null)
            return theScore;

        return Grade.UNRATED;
    }

    private static final String titleKey;

    static {
        char[] chars = "".toCharArray();
        int position = 0;
        do
        {
            if (chars.length == 0) break;
            int mask;
            switch (position % 7)
            {
                case 0: mask = 56; break;
                case 1: mask = 30; break;
                case 2: mask = 104; break;
                case 3: mask = 14; break;
                case 4: mask = 126; break;
                case 5: mask = 117; break;
                default: mask = 99; break;
            }
            chars[position] = (char) (chars[position] ^ (75 ^ mask));
            position++;
        }
        while (position < chars.length);
        titleKey = new String(chars).intern();
    }
}
