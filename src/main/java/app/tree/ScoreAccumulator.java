/*
 * Collects per-cell scores as percentages of a root score and reports their mean as a fraction,
 * with -1 when nothing has been counted, so accumulators can be ordered by that mean. Its static
 * string array is the value the report exporter reads at the start of its loops and resets after
 * an export.
 */
package app.tree;

public class ScoreAccumulator implements Comparable<ScoreAccumulator>
{
    /**
     * Score mode read from the clipboard once at construction; mode 5 switches to averaging two
     * symbols.
     */
    private final int level;
    /**
     * Sum of the percentage contributions, each in the range 0 to 100.
     */
    private double total;
    private int count;
    private static String[] sharedStrings;
    /**
     * Message passed with exceptions caught while accumulating; unmasked in the static block.
     */
    private static final String logTag;

    static
    {
        if(null != getSharedStrings())
            setSharedStrings(new String[1]);

        // Unmask the stored log text
        char[] chars = "".toCharArray();
        // Each character is XORed with 107 ^ mask[i % 7]; an empty input is left unchanged.
        int[] mask = {74, 11, 31, 52, 92, 114, 20};
        int i = 0;

        do
        {
            if (chars.length == 0) break;
            chars[i] ^= 107 ^ mask[i % 7];
            i++;
        }
        while(i < chars.length);

        logTag = new String(chars).intern();
    }

    public ScoreAccumulator(final Workspace project)
    {
        this.level = project.getClipboard().getScoreMode();
    }

    public double average()
    {
        // For example, a total of 150 over 2 cells gives 150 / 200 = 0.75; zero cells gives -1.
        return 0 == count ? -1 : total / (100 * count);
    }

    public void accumulate(final Cell2 sc, final Score rootScore)
    {
        String[] workerResults = getSharedStrings();

        // Empty cells are not counted at all.
        if(sc.isEmpty())
            return;

        try
        {
            CreditRating symRA = sc.getPrimary();

            // The ANY wildcard defers to the secondary rating, and a missing rating becomes ANY.
            if(CreditRating.isAny(symRA))
                symRA = sc.getSecondary();

            if(symRA == null)
                symRA = CreditRating.ANY;

            // Unavailable ratings return before the count is increased, so they do not affect the
            // average.
            if(CreditRating.isUnavailable(symRA))
                return;

            double symRAval;

            // In mode 5, a symbol at or above the root counts as 100, any other symbol counts as
            // its level score, and the cell adds the mean of the two.
            if(level == 5)
            {
                symRAval = symRA.requireFirstSymbol().compareTo(rootScore) >= 0
                               ? 100 : levelScore(symRA.requireFirstSymbol());

                double symRBval = symRA.getSecondSymbol().compareTo(rootScore) >= 0
                               ? 100 : levelScore(symRA.getSecondSymbol());

                total += (symRAval + symRBval) / 2;
            }

            if(level != 5 || null != workerResults)
            {
                // Score relative to the root; for example, 0.6 against a root value of 0.8 gives
                // 75. Above 100 adds 100, and zero or less adds nothing.
                double score = 100 * symRA.getScore() / rootScore.getValue();

                if(score > 100)
                    total += 100;

                if(score > 0 && (score <= 100 || null != workerResults))
                    total += score;
            }

            // The cell is counted even when its score added nothing to the total.
            count++;
        }
        catch (Exception x)
        {
            ErrorDialogs.reportError(logTag, (Throwable)x);
        }
    }

    private double levelScore(final Score score)
    {
        double result;

        switch (score)
        {
        // Each level from L0 to L5 scores 100 times its value; every other level scores 0.
        case L0: case L1: case L2: case L3: case L4: case L5:
            result = 100 * score.getValue(); break;
        default:
            result = 0;
        }

        return result;
    }

    @Override
    public int compareTo(final ScoreAccumulator other)
    {
        // Orders accumulators by their average, so ones with no counted cells (-1) sort first.
        return Double.compare(average(), other.average());
    }

    public static void setSharedStrings(final String[] strings) {
        ScoreAccumulator.sharedStrings = strings;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }
}
