package app.tree;

/** A closed range of scores, low..high. */
public class Category3 {
    private final int low;
    private final int high;

    public Category3(int low, int high) {
        this.low = low;
        this.high = high;
    }

    /** Reads "low..high", "low:high" or a single value. */
    public Category3(String text) {
        String s = text.trim();
        int sep = s.indexOf("..");
        int len = 2;
        if (sep < 0) {
            sep = s.indexOf(':');
            len = 1;
        }
        if (sep < 0) {
            low = high = Integer.parseInt(s);
        } else {
            low = Integer.parseInt(s.substring(0, sep).trim());
            high = Integer.parseInt(s.substring(sep + len).trim());
        }
    }

    public boolean accepts(int value) {
        return value >= low && value <= high;
    }

    /** -1 below the range, 0 inside, 1 above. */
    public int classify(int value) {
        return value < low ? -1 : value > high ? 1 : 0;
    }

    public int findIndex(int value) {
        return classify(value);
    }

    /** Distance outside the range, negative below and positive above, 0 inside. */
    public double adjust(int value) {
        if (value < low) {
            return value - low;
        }
        if (value > high) {
            return value - high;
        }
        return 0;
    }

    /** Like {@link #adjust} as a fraction of the whole scale (100). */
    public double scoreFor(int value) {
        return adjust(value) / 100.0;
    }

    @Override
    public String toString() {
        return low == high ? String.valueOf(low) : low + ".." + high;
    }
}
