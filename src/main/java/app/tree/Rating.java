/*
 * Computes a numeric rating value from score inputs, scales it down by a signed modifier and maps
 * it to an integer level clamped to 1 through 10. Levels are then mapped to colour bands and Score
 * tiers, and the tier can be narrowed further by flags on a node. Merging keeps a copy of the
 * higher-valued rating, and reduceBy shifts the value and recomputes the level. Label strings are
 * decoded and the colours are loaded once in the static initializer.
 */
package app.tree;

import java.awt.Color;

public class Rating {

    /**
     * Copies the modifier, value and level but not the cached text, so the copy rebuilds its text
     * on first use.
     */
    public Rating(Rating other) {
        this.modifier = other.modifier;
        this.value = other.value;
        this.level = other.level;
    }

    /**
     * Stores its first argument as the value and its second as the level, with no clamping. The
     * modifier is zero, so this instance is neither positive nor negative.
     */
    private Rating(int modifier, int level) {
        this.modifier = 0;
        this.value = modifier;
        this.level = level;
    }

    public static Rating create(Base b, int n, double score, int modifier) {
        return new Rating(b, n, score, modifier);
    }

    public double getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // The text is built once and cached: the level digits plus a suffix when the modifier is
        // positive or when it is negative.
        String cache = BaseProcessor.getTag();
        if (text == null) {
            text = String.valueOf(level);
            if (isPositive()) {
                text += labels[0];
                if (cache == null) return text;
            }
            if (isNegative()) {
                text += labels[1];
            }
        }
        return text;
    }

    /**
     * Bands: levels 0–1 are low, 2–3 mid-low, 4–5 mid, 6–7 mid-high and 8 or more high. These
     * bands do not line up with the tiers below.
     */
    public Color getColor() {
        if (level < 2) return colorLow;
        if (level < 4) return colorMidLow;
        if (level < 6) return colorMid;
        if (level < 8) return colorMidHigh;
        return colorHigh;
    }

    /**
     * Because the division is in float, n = 2 gives an infinite value and therefore level 10. For
     * n = 0 and score = 1, the value is 10/2 + 5 = 10.0; with modifier 2 it becomes 10/1.4/1.4 ≈
     * 5.10, giving level round(4.64) = 5.
     */
    private Rating(Base b, int n, double score, int modifier) {
        this.modifier = modifier;
        this.value = 10.0f / (2 - n) +  (5 * score);
        int count = 0;
        String cache = BaseProcessor.getTag();
        while (count < -this.modifier) {
            this.value /= 1.6;
            count++;
            Object lock = cache;
            if (lock == null) continue;
            break;
        }
        while (count < this.modifier) {
            this.value /= 1.4;
            count++;
            Object lock = cache;
            if (lock == null) continue;
            return;
        }
        // The level is round(value/1.1) clamped to [1,10], so a value of 0.3 gives 1 and any value
        // of about 10.45 or more gives 10, which is logged with its value.
        this.level = (int) Math.max(1, Math.min(Math.round(this.value / 1.1f), 10L));
        if (this.level >= 10) {
            AppLog.printPair(labels[6], Double.valueOf(this.value));
        }
    }

    /**
     * A position below 1 returns one shared, lazily created level-0 instance, so every such caller
     * gets the same object.
     */
    public static Rating createFrom(Node2 element, double position, int modifier) {
        if (position < 1.0d) {
            if (zeroInstance == null) {
                zeroInstance = new Rating(0,0);
            }
            return zeroInstance;
        }
        return new Rating(element, position, modifier);
    }

    private Rating(Node2 item, double position, int modifier) {
        this.modifier = modifier;
        // For example, a score of 600 at position 5.5 gives 3300/300 = 11.0, which is level 10 and
        // is logged.
        this.value = item.getScore() * position / 300.0d;
        int count = 0;
        String cache = BaseProcessor.getTag();
        while (count < -this.modifier) {
            this.value /= 1.6;
            count++;
            Object lock = cache;
            if (lock == null) continue;
            break;
        }
        while (count < this.modifier) {
            this.value /= 1.4;
            count++;
            Object lock = cache;
            if (lock == null) continue;
            return;
        }
        this.level = (int) Math.max(1, Math.min(Math.round(this.value / 1.1f), 10L));
        if (this.level >= 10) {
            AppLog.printPair(labels[3], Double.valueOf(this.value));
        }
    }

    /**
     * Always returns a fresh copy, never an argument, and returns null only when both arguments
     * are null. On equal values the right-hand rating is chosen.
     */
    public static Rating merge(Rating left, Rating right) {
        if (left == null && right == null)
            return null;
        if (left == null)
            return new Rating(right);
        if (right == null) {
            return new Rating(left);
        }
        if (left.value > right.value) {
            return new Rating(left);
        }
        return new Rating(right);
    }

    public boolean isPositive() {
        return this.modifier > 0;
    }

    public boolean isNegative() {
        return this.modifier < 0;
    }

    /**
     * Levels 8–10 map to L5, 6–7 to L4, 3–5 to L3 and 1–2 to L2. Level 0, which only the shared
     * instance has, maps to ANY.
     */
    public Score getLevelTier() {
        if (this.level > 7) {
            return Score.L5;
        }
        if (this.level > 5) {
            return Score.L4;
        }
        if (this.level > 2) {
            return Score.L3;
        }
        if (this.level > 0) {
            return Score.L2;
        }
        return Score.ANY;
    }

    /**
     * Takes the same base tier as getLevelTier, and level 0 returns ANY before any flag is
     * checked. The first matching flag then decides the result in the fixed order shown. The
     * labels[4] flag returns top only for the ENS_2022 configuration and otherwise falls through
     * to the later checks.
     */
    public Score adjustedTier(ClassPool configuration, TreeNode4 node, Score top) {
        Score current;
        String cache = BaseProcessor.getTag();
        if (this.level > 7) {
            current = Score.L5;
            if (cache != null) return Score.ANY;
        } else if (this.level > 5) {
            current = Score.L4;
            if (cache != null) return Score.ANY;
        } else if (this.level > 2) {
            current = Score.L3;
            if (cache != null) return Score.ANY;
        } else if (this.level > 0) {
            current = Score.L2;
            if (cache != null) return Score.ANY;
        } else return Score.ANY;

        if (node.hasFlags()) {
            if (node.hasFlag(labels[4]) && configuration == ClassPool.ENS_2022) {
                return top;
            }
            if (node.hasFlag(labels[9])) {
                return current;
            }
            if (node.hasFlag(labels[10])) {
                return clamp(current, Score.ANY, top);
            }
            if (node.hasFlag(labels[7])) {
                return clamp(current, Score.L2, Score.L4);
            }
            if (node.hasFlag(labels[2])) {
                return clamp(current, Score.L2, Score.L4);
            }
            if (node.hasFlag(labels[8])) {
                return clamp(current, Score.L2, Score.L4);
            }
            if (node.hasFlag(labels[5])) {
                return clamp(current, Score.L3, Score.L4);
            }
            return current;
        }
        return current;
    }

    /**
     * Uses Score's compareTo order. Because min is tested first, a min above max makes min win.
     */
    private Score clamp(Score desired, Score min, Score max) {
        if (desired.compareTo(min) < 0) {
            return min;
        }
        if (desired.compareTo(max) > 0) {
            return max;
        }
        return desired;
    }

    public String describe(TreeNode3 item, Workspace context) {
        return DescriptionBuilder.buildDescription(item, context);
    }

    public String describe(GroupNode2 node, Workspace context) {
        return DescriptionBuilder.buildDescription(node, context);
    }

    /**
     * For percent in (0,1) the logarithm is negative, so the value rises: 0.9 gives log10(0.1) =
     * −1, adding 1. A percent of 1 makes the value infinite and the level 10; above 1 gives NaN,
     * which rounds to 0 and clamps to level 1.
     */
    public void reduceBy(Double percent) {
        if (percent == null) return;
        double reduction = Math.log10(1.0d - percent);
        this.value -= reduction;
        this.level = (int) Math.max(1, Math.min(Math.round(this.value / 1.1f), 10L));
    }

    private final int modifier;
    private double value;
    private int level;
    private String text;

    private static Rating zeroInstance;
    /**
     * These are set in the static block from Grade backgrounds 0, 2, 3, 4 and 5.
     */
    private static final Color colorLow, colorMidLow, colorMid, colorMidHigh, colorHigh;

    // ENCRYPTED PART

    private static final String[] labels;

    static {
        // Uses the same chunked XOR scheme as the description table, with key 24 and first length
        // 4, then key 125 and length 5, to fill 11 labels. The colours are loaded afterwards.
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = 4;
        int pos = -1;
        int key = 24;
        boolean lastBlock = false;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // each chunk is preceded by its length
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 5;
            pos = -1;
            key = 125;
            lastBlock = true;
        }
        labels = decoded;
        colorLow = Grade.backgroundAt(0);
        colorMidLow = Grade.backgroundAt(2);
        colorMid = Grade.backgroundAt(3);
        colorMidHigh = Grade.backgroundAt(4);
        colorHigh = Grade.backgroundAt(5);
    }

    /**
     * This is the position mask for the label table, with its own values and a 7-character cycle.
     */
    private final static int mask(int i) {
        return switch (i % 7) {
            case 0 -> 118;
            case 1 -> 1;
            case 2 -> 29;
            case 3 -> 83;
            case 4 -> 114;
            case 5 -> 53;
            default -> 95;
        };
    }
}
