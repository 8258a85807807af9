/*
 * Holds a named, ordered list of labelled numeric points and tracks the largest absolute value
 * added. The create factory builds a point scale for a value range. In fast mode the points are
 * copied from the workspace's settings store. Otherwise a single point is made when the bounds are
 * equal, or else a run of powers of a base that is itself a power of ten.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class DataSeries
{
    private final String              name;
    private final boolean             enabled;
    private       List<SeriesPoint>   points;
    private       double              maxAbs;
    private static final String[]     STRINGS;

    /**
     * Series made with this constructor are always disabled.
     */
    public DataSeries(final String name)
    {
        this.name = name;
        this.enabled = false;
        this.points = new ArrayList<SeriesPoint>();
        this.maxAbs = 0.0;
    }

    public DataSeries(final String name, final boolean enabled)
    {
        this.name = name;
        this.enabled = enabled;
        this.points = new ArrayList<SeriesPoint>();
        this.maxAbs = 0.0;
    }

    /**
     * Throws IllegalArgumentException when minValue exceeds maxValue; this check runs before the
     * fast-mode branch, so it applies in every mode.
     */
    public static DataSeries create(final Workspace appWizard, final double minValue, final double maxValue, final boolean enabled)
    {
        if (minValue > maxValue)
        {
            throw new IllegalArgumentException(DataSeries.STRINGS[1]);
        }
        final DataSeries result = new DataSeries(Messages.text(DataSeries.STRINGS[0]), enabled);
        // Fast mode ignores the range entirely and takes one point per stored quantity, labelled
        // by its toString.
        if (appWizard.isFastMode())
        {
            final SettingsStore store = appWizard.getSettingsStore();
            for (int i = 0; i < store.size(); ++i)
            {
                final Quantity item = store.get(i);
                result.addPoint(item.toString(), item.getDoubleValue());
            }
        }
        else if (minValue == maxValue)
        {
            result.addPoint(Numbers.formatShort(maxValue), maxValue);
        }
        else
        {
            // A logarithm of zero or a negative number is undefined, so a non-positive minimum
            // becomes a millionth of the maximum, but never less than 1. For example, min 0 and
            // max 5e8 give 500, while min 0 and max 100 give 1.
            double minValueToUse = (minValue <= 0.0) ? Math.max(1.0, maxValue / 1000000.0) : minValue;
            // grow the base until fewer than ten powers cover the range
            int step = 10;
            int low;
            int high;
            // Example with min 2 and max 5000: base 10 gives low floor(0.30)=0 and high
            // ceil(3.70)=4, a span of 4, so the loop stops at once.
            while (true)
            {
                final double logStep = Math.log(step);
                low = (int)Math.floor(Math.log(minValueToUse) / logStep);
                high = (int)Math.ceil(Math.log(maxValue) / logStep);
                if (high - low < 10)
                {
                    break;
                }
                step *= 10;
            }
            // Powers run inclusively from low to high, so the first point is at or below the
            // minimum used and the last is at or above maxValue. The example above yields 1, 10,
            // 100, 1000 and 10000.
            for (int power = low; power <= high; ++power)
            {
                final double value = Math.pow(step, power);
                result.addPoint(Numbers.formatShort(value), value);
            }
        }
        return result;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    int size()
    {
        return this.points.size();
    }

    /**
     * maxAbs starts at 0, so it is never negative and stays 0 for a series with no points.
     */
    public void addPoint(final String label, final double value)
    {
        this.points.add(new SeriesPoint(this, label, value));
        this.maxAbs = Math.max(this.maxAbs, Math.abs(value));
    }

    /**
     * Indexes points in insertion order; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    String getName(final int index)
    {
        return this.points.get(index).label;
    }

    double getValue(final int index)
    {
        return this.points.get(index).value;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    static {
        final String[] decoded = new String[2];
        final int[] mask = { 20, 96, 63, 93, 25, 100, 21 };
        int count = 0;
        final String packed = "";
        final int packedLength = "".length();
        int chunkLength = 5;
        int offset = -1;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char)(chars[pos] ^ (99 ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }
}
