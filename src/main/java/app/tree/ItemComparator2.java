/*
 * Orders items by a list of sort keys, comparing them key by key until one key tells the two items
 * apart. Each key selects one measure of an item: kind, parent or owner name, code alias, state or
 * sub-state, or a computed value, score, date, rating, count or total. Period-based measures use
 * the stored period, and the others use TreeNode4.NONE. In fast mode, the workspace context
 * switches some measures to cheaper paths. Numeric measures sort in descending order.
 */
package app.tree;

import java.util.Comparator;
import java.util.List;

public class ItemComparator2 implements Comparator<Item> {

    private final Workspace context;
    private final TreeNode4 period;
    private final List<String> keys;

    public ItemComparator2(Workspace ctx, TreeNode4 p, List<String> keys) {
        this.context = ctx;
        this.period = p;
        this.keys = keys;
    }

    @Override
    public int compare(Item a, Item b) {
        // With keys [k1, k2], a tie on k1 (0) passes the decision to k2, and an empty key list
        // makes every pair equal.
        for (String key : keys) {
            int r = compareByKey(a, b, key);
            if (r != 0) return r;
        }
        return 0;
    }

    private int compareByKey(Item a, Item b, String key) {
        // Keys are matched without regard to case, and the first matching check wins, so the order
        // of these checks decides which measure a key selects.
        if ("".equalsIgnoreCase(key)) return a.getKind().getName().compareTo(b.getKind().getName());
        if (sortKeyNames[1].equalsIgnoreCase(key))
            return a.getKind().getParent().getName().compareTo(b.getKind().getParent().getName());
        if (sortKeyNames[4].equalsIgnoreCase(key))
            return a.getKind().getOwner().getName().compareTo(b.getKind().getOwner().getName());
        if ("".equalsIgnoreCase(key)) return a.getCode().getPrimaryAlias().compareTo(b.getCode().getPrimaryAlias());
        if ("".equalsIgnoreCase(key)) return compareByValue(a, b);
        if (sortKeyNames[0].equalsIgnoreCase(key)) return compareByScore(a, b);
        if ("".equalsIgnoreCase(key)) return compareByDate(a, b);
        if (sortKeyNames[7].equalsIgnoreCase(key)) return compareByRating(a, b);
        if ("".equalsIgnoreCase(key)) return compareByCount(a, b);
        if (sortKeyNames[5].equalsIgnoreCase(key)) return compareByTotal(a, b);
        if ("".equalsIgnoreCase(key)) return a.getState().getName().compareTo(b.getState().getName());
        if (sortKeyNames[2].equalsIgnoreCase(key))
            return a.getState().getSubState().getName().compareTo(b.getState().getSubState().getName());
        // An unrecognised key returns 0, so it never decides the order and the next key is tried.
        return 0;
    }

    private int compareByValue(Item a, Item b) {
        // Fast mode compares the style's text result, and otherwise its value, both taken for the
        // stored period.
        if (context.isFastMode()) {
            return compareDoubles(a.createStyle(period).getText(), b.createStyle(period).getText());
        }
        return compareDoubles(a.createStyle(period).getValue(), b.createStyle(period).getValue());
    }

    /**
     * The score uses TreeNode4.NONE instead of the stored period, so the period does not affect
     * it.
     */
    private int compareByScore(Item a, Item b) {
        if (context.isFastMode()) {
            return compareDoubles(a.createStyle(TreeNode4.NONE).getText(), b.createStyle(TreeNode4.NONE).getText());
        }
        return compareDoubles(a.createStyle(TreeNode4.NONE).getValue(), b.createStyle(TreeNode4.NONE).getValue());
    }

    /**
     * Date and rating read the fallback renderer's value, for the period and for NONE
     * respectively, and they have no fast-mode branch.
     */
    private int compareByDate(Item a, Item b) {
        return compareDoubles(a.createFallbackRenderer(period).getValue(), b.createFallbackRenderer(period).getValue());
    }

    private int compareByRating(Item a, Item b) {
        return compareDoubles(
                a.createFallbackRenderer(TreeNode4.NONE).getValue(),
                b.createFallbackRenderer(TreeNode4.NONE).getValue());
    }

    private int compareByCount(Item a, Item b) {
        // Fast mode compares the weight's integer index, while the normal path compares the text
        // style's double value.
        if (context.isFastMode()) {
            return compareInts(a.createWeight(period).getIndex(), b.createWeight(period).getIndex());
        }
        return compareDoubles(a.createTextStyle(period).getValue(), b.createTextStyle(period).getValue());
    }

    private int compareByTotal(Item a, Item b) {
        if (context.isFastMode()) {
            return compareInts(a.createWeight(TreeNode4.NONE).getIndex(),
                    b.createWeight(TreeNode4.NONE).getIndex());
        }
        return compareDoubles(a.createTextStyle(TreeNode4.NONE).getValue(),
                b.createTextStyle(TreeNode4.NONE).getValue());
    }

    private static int compareInts(int a, int b) {
        // The arguments are reversed, so the larger index sorts first: with a=3 and b=7 the result
        // is 4, which places b ahead of a.
        return b - a;
    }

    private static int compareDoubles(double a, double b) {
        // Reversed for descending order: with a=2.0 and b=5.0, Double.compare(5.0, 2.0) is 1, so
        // the item with 5.0 sorts first.
        return Double.compare(b, a);
    }

    private static int compareDoublesDesc(Double a, Double b) {
        return Double.compare(b, a);
    }

    private static int compareIntsDesc(Integer a, Integer b) {
        return b - a;
    }

    private static void printSortKey1(Double v) {
        System.out.printf(sortKeyNames[6], v);
    }

    private static void printSortKey3(Double v) {
        System.out.printf(sortKeyNames[3], v);
    }

    /**
     * Filled once by the static block below, and read by fixed index in compareByKey and the print
     * helpers.
     */
    private static final String[] sortKeyNames;

    static {
        // Decodes two blocks of length-prefixed parts; every char is XOR-ed with the block seed and a 7-entry key.
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 2;
        int seed = 73;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int keyPart;
                switch (j % 7) {
                    case 0:
                        keyPart = 33;
                        break;
                    case 1:
                        keyPart = 85;
                        break;
                    case 2:
                        keyPart = 101;
                        break;
                    case 3:
                        keyPart = 122;
                        break;
                    case 4:
                        keyPart = 94;
                        break;
                    case 5:
                        keyPart = 20;
                        break;
                    default:
                        keyPart = 53;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ keyPart));
                j++;
            } while (j < chars.length);
            // Each part fills the next slot in order, and interning makes every entry the shared
            // canonical instance of its text.
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // When more data follows, the character after a part holds the length of the next
            // part. At the end of the first block, the loop switches once to the second block with
            // partLength 5 and seed 6, then stops when that block ends.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) break;
            data = "";
            dataLength = data.length();
            partLength = 5;
            seed = 6;
            pos = -1;
            lastBlock = true;
        }
        sortKeyNames = decoded;
    }

}
