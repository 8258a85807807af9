/*
 * Turns a score into a numeric grade and maps it to display colours and text. fromScore squares
 * the ratio of earnings to a base threshold and multiplies it by expenses. It then searches the
 * result in geometric tables that initScales builds on first use: a fine table for small results
 * and a coarse one for large. cached turns the grade value into a shared instance, and the value's
 * hundreds digit picks a foreground/background pair. The static initializer must fill the format
 * strings, special grades, colours and name tables before any other use.
 */
package app.tree;

import java.awt.Color;
import java.text.DecimalFormatSymbols;

/**
 * A ranking mechanism.
 *
 */
public class Grade extends Rank {

    /**
     * The special grades are built from -2, -1 and 0: NOT_RATED, UNRATED and BLANK.
     */
    public static final Grade NOT_RATED;

    public static final Grade UNRATED;

    public static final Grade BLANK;

    /**
     * Ten {foreground, background} rows indexed by the hundreds digit of the value, capped at 9;
     * rows 5 to 9 use white text on the darker backgrounds.
     */
    private static final Color[][] COLORS;

    private static final String[] SHORT_NAMES;

    private static final String[] LONG_NAMES;

    /**
     * Values 100 to 990 are cached by value/10, and slot 99 holds the grade used for anything
     * above 990; values 0 to 99 are cached by exact value.
     */
    private static final Grade[] HIGH_CACHE;
    private static final Grade[] LOW_CACHE;

    private final int value;
    private final String label;

    private static final String notRatedLabel;

    private static final String[] strings;

    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\b';
        int position = -1;
        int key = 44;
        boolean secondBlock = false;
        // Each part is unmasked with the block key and a position-dependent mask.
        while (true) {
            if (data.isEmpty()) break;
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\b';
            position = -1;
            key = 54;
            secondBlock = true;
        }
        // Must be assigned before the special grades are built, because their constructor reads
        // strings[6].
        strings = decoded;
        // Their values are 0 or below, so the constructor never reads decimalSeparator, which is
        // only assigned further down.
        NOT_RATED = new NotRatedGrade(-2);
        UNRATED = new UnratedGrade(-1);
        BLANK = new BlankGrade(0);

        notRatedLabel = String.format(strings[7], Messages.getString(strings[1]));

        // Read from the default locale once, so labels keep this separator even if the locale
        // changes later.
        decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();

        COLORS = new Color[][]{
            {Color.BLACK, new Color(255, 255, 255)},
            {Color.BLACK, new Color(255, 250, 205)},
            {Color.BLACK, new Color(255, 255, 0)},
            {Color.BLACK, new Color(255, 215, 0)},
            {Color.BLACK, new Color(255, 150, 30)},
            {Color.WHITE, new Color(255, 99, 71)},
            {Color.WHITE, new Color(255, 69, 0)},
            {Color.WHITE, new Color(255, 0, 0)},
            {Color.WHITE, new Color(178, 34, 34)},
            {Color.WHITE, new Color(139, 0, 0)},
        };
        SHORT_NAMES = new String[COLORS.length];
        LONG_NAMES = new String[COLORS.length];
        // For each row, SHORT_NAMES gets strings[9] formatted with the row number. LONG_NAMES gets
        // a Messages lookup of strings[5] followed by the row number, left empty when the lookup
        // returns the key text itself.
        for (int idx = 0; idx < COLORS.length; idx++) {
            StringBuilder sb1 = new StringBuilder();
            String txt = strings[5];
            sb1.append(txt);
            sb1.append(idx);
            txt = String.format(strings[9], idx);
            SHORT_NAMES[idx] = txt;
            txt = sb1.toString();
            txt = Messages.getString(txt);
            LONG_NAMES[idx] = txt;
            if (LONG_NAMES[idx].equals(sb1.toString())) {
                LONG_NAMES[idx] = "";
            }
        }
        LOW_CACHE = new Grade[100];
        HIGH_CACHE = new Grade[100];
        // Built eagerly because cached returns this slot for every value above 990.
        HIGH_CACHE[HIGH_CACHE.length-1] = new Grade(990);
    }

    private final static char decimalSeparator;

    /**
     * For example, 250 passes 2, the separator and 5 to strings[8], and 45 passes the separator, 4
     * and 5 to strings[4]. Values of 0 or less take strings[6] unformatted.
     */
    private Grade(final int value) {
        this.value = value;
        if (value <= 0) {
            this.label = strings[6];
        } else if (value > 99) {
            this.label = String.format(strings[8], value / 100, decimalSeparator, value / 10 % 10);
        } else {
            this.label = String.format(strings[4], decimalSeparator, value / 10, value % 10);
        }
    }

    public static int count() {
        return COLORS.length;
    }

    public static Color backgroundAt(final int index) {
        // The index must lie between 0 and count()-1.
        return COLORS[index][1];
    }

    @Override
    public Color[] getColors() {
        if (value < 0) {
            return COLORS[0];
        }
        // For example, 250 selects row 2 and 999 row 9, while negative special values use row 0.
        return COLORS[Math.min(COLORS.length - 1, value / 100)];
    }

    @Override
    public Color getForeground() {
        if (value < 0) {
            return Color.BLACK;
        }
        return COLORS[Math.min(COLORS.length - 1, value / 100)][0];
    }

    @Override
    public Color getBackground() {
        if (value < 0) {
            return Color.WHITE;
        }
        return COLORS[Math.min(COLORS.length - 1, value / 100)][1];
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public String getLabel() {
        if (value < 0) {
            return label;
        }
        if (value > 99) {
            // Same digits as the constructor's label but without the decimal separator; 250 passes
            // 2 and 5 to strings[3].
            return String.format(strings[3], value / 100, value / 10 % 10);
        } else {
            return String.format(strings[0], value / 10, value % 10);
        }
    }

    /**
     * Any exception while reading the gauge or scoring, including from a null gauge, gives
     * UNRATED.
     */
    public static Grade fromGauge(final double earnings, final Measure gauge) {
        try {
            return fromScore(earnings, gauge.getValue());
        } catch (Exception ex) {
            return UNRATED;
        }
    }

    /**
     * Filled together by initScales on the first scored call; fromScore checks only scale, so all
     * four must be set in that one call.
     */
    private static double[] scale, halfScale;
    private static double base, threshold;

    /**
     * growth = (earnings/base)^2 * expenses. Below threshold, the fine table gives values 1 to 99;
     * otherwise the coarse table from index 10 gives multiples of 10 from 100 to 990, and anything
     * above scale[99] gives 999.
     */
    public static Grade fromScore(final double earnings, final double expenses) {
        boolean x = TreeItem.getKey() != null;
        if (earnings == 0 || expenses == 0) {
            return BLANK;
        }
        if (scale == null) {
            initScales();
        }
        double m = earnings / base;
        final double growth = m * m * expenses;
        if (growth < threshold) {
            int min = 0;
            int max = halfScale.length;
            int cmp;
            if (growth <= halfScale[1]) {
                return cached(1);
            }
            // Looks for the middle whose interval from halfScale[middle-1] up to halfScale[middle]
            // holds growth; that index is the grade value.
            while (max > min) {
                final int middle = (min + max) / 2;
                final double bound = halfScale[middle - 1];
                cmp = bound < growth ? -1 : bound == growth ? 0 : 1;
                if(x) {
                	return cached(cmp);
                }
                if (cmp < 0 && growth <= halfScale[middle]) {
                    return cached(middle);
                } else if (growth < halfScale[middle]) {
                    max = middle;
                } else {
                    min = middle + 1;
                }
            }
            return cached(min);
        } else {
            int min = 10;
            int max = scale.length;
            if (growth > scale[max - 1]) {
                return cached(999);
            }
            int cmp;
            while (max > min) {
                final int middle = (min + max) / 2;
                final double bound = scale[middle - 1];
                cmp = bound < growth ? -1 : bound == growth ? 0 : 1;
                if(x) {
                	return cached(cmp);
                }
                // For example, growth between scale[24] and scale[25] gives middle 25 and grade
                // 250.
                if (cmp < 0 && growth <= scale[middle]) {
                    return cached(10 * middle);
                } else if (growth < scale[middle]) {
                    max = middle;
                } else {
                    min = middle + 1;
                }
            }
            return cached(10 * min);
        }
    }

    /**
     * Values above 900 are also logged with strings[2]. Values 100 to 990 share one instance per
     * tenth: 254 and 250 both use slot 25, so getValue reports whichever value was requested
     * first. Values of 99 or less must not be negative.
     */
    public static Grade cached(final int value) {
        if (value > 900) {
            AppLog.printPair(strings[2], value);
        }
        if (value > 990) {
            return HIGH_CACHE[99];
        } else if (value > 99) {
            Grade result = HIGH_CACHE[value / 10];
            if (result == null) {
                result = new Grade(value);
                HIGH_CACHE[value / 10] = result;
            }
            return result;
        } else {
            Grade result = LOW_CACHE[value];
            if (result == null) {
                result = new Grade(value);
                LOW_CACHE[value] = result;
            }
            return result;
        }
    }

    /**
     * The factor g is ((max/min threshold)^2 / 10)^(1/50), so scale is geometric. scale[9] is 1,
     * the entries below it divide by g and entries 10 to 99 multiply by g. halfScale then steps
     * down from scale[10] by sqrt(g) for indexes 99 to 1, a finer grid below the coarse table.
     */
    private static void initScales() {
        base = TierTable.minThreshold();
        boolean x = TreeItem.getKey() != null;
        double g = TierTable.maxThreshold() / base;
        g = g * g / 10;
        g = Math.pow(g, 0.02);

        scale = new double[100];
        scale[9] = 1;
        int i = 8;
        while (i >= 0) {
            scale[i] = scale[i + 1] / g;
            i--;
            if(x) {
            	break;
            }
        }
        // When TreeItem.getKey() is non-null, each fill loop stops after one entry.
        if (!x) {
            i = 10;
        }
        while (i < scale.length) {
            scale[i] = scale[i - 1] * g;
            i++;
            if(x) {
            	break;
            }
        }
        if (!x) {
            g = Math.pow(g, 0.5);
            halfScale = new double[100];
        }
        double step = scale[10];
        for (int x4 = 99; x4 > 0; x4--) {
            step /= g;
            halfScale[x4] = step;
            if(x) {
            	return;
            }
        }
        // The geometric mean of the top of the fine table and the start of the coarse one marks
        // where fromScore switches tables.
        threshold = Math.sqrt(halfScale[99] * scale[10]);
    }

    @Override
    public int getValue() {
        return value;
    }

    public static String labelAt(final int code) {
        // Codes outside the ten colour rows give an empty string.
        if (code < 0 || code >= COLORS.length) {
            return "";
        } else {
            return SHORT_NAMES[code];
        }
    }

    /**
     * Entry point for the special subclasses; the marker is ignored, so they pass null.
     */
    Grade(int value, NotRatedGrade marker) {
        this(value);
    }

    static String getNotRatedLabel() {
        return notRatedLabel;
    }

    /**
     * These return the shared arrays themselves, so writes by callers change the tables for every
     * grade.
     */
    static Color[][] getColorTable() {
        return COLORS;
    }

    static String[] getShortNames() {
        return SHORT_NAMES;
    }

    static String[] getLongNames() {
        return LONG_NAMES;
    }
}
