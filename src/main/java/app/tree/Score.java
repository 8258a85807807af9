package app.tree;

/**
 * Grade of a rating: the maturity levels L0..L5 (values 0.0 to 1.0) and the
 * special grades ANY (no value, the default), NA (not applicable), NS (not
 * submitted) and UNK (unknown), which carry negative values.
 */
public enum Score {
    L0(0, 0.0F),
    L1(1, 0.2F),
    L2(2, 0.4F),
    L3(3, 0.6F),
    L4(4, 0.8F),
    L5(5, 1.0F),
    ANY(-1, -2.0F),
    NA(6, -1.0F),
    NS(7, -3.0F),
    UNK(8, -4.0F);

    /** The six maturity levels, L0 to L5. */
    public static final Score[] MATURITY_05 = {L0, L1, L2, L3, L4, L5};

    public final int code;
    private final float value;

    Score(int code, float value) {
        this.code = code;
        this.value = value;
    }

    public int code() {
        return code;
    }

    public String getCode() {
        return name();
    }

    public float getValue() {
        return value;
    }

    public float getFloatValue() {
        return value;
    }

    public double value() {
        return value;
    }

    /** Position of a maturity level (0..5); -1 for the special grades. */
    public int getRank() {
        return isLevel() ? code : -1;
    }

    public String getSymbol() {
        return name();
    }

    public String getLabel() {
        return getSymbol();
    }

    public String label() {
        return getLabel();
    }

    public String getText() {
        return getLabel();
    }

    public String describe(Workspace workspace) {
        return getLabel();
    }

    /** ANY is shown with a fixed text instead of its symbol. */
    public boolean hasFixedText() {
        return this == ANY;
    }

    boolean isLevel() {
        return code >= 0 && code <= 5;
    }

    public boolean isBlank() {
        return this == ANY;
    }

    public boolean isEmpty() {
        return this == ANY || this == NA;
    }

    public boolean isNa() {
        return this == NA;
    }

    public boolean isUnknown() {
        return this == UNK;
    }

    public boolean isUnavailable() {
        return this == NA || this == NS;
    }

    public boolean isIgnored() {
        return this == UNK;
    }

    public boolean isFallback() {
        return this == UNK;
    }

    /** ANY stands for a value taken over from the parent. */
    public boolean isInherited() {
        return this == ANY;
    }

    public static boolean isAny(Score score) {
        return score == null || score == ANY;
    }

    public static boolean isDefault(Score score) {
        return score == null || score == ANY;
    }

    public static boolean isUnset(Score score) {
        return score == null || score == ANY;
    }

    public static boolean isUnscored(Score score) {
        return score == null || score == ANY;
    }

    public static boolean isEmpty(Score score) {
        return score == null || score == ANY;
    }

    public static boolean isPresent(Score score) {
        return score != null && score.isLevel();
    }

    public static boolean isUsable(Score score) {
        return score != null && score.isLevel();
    }

    public static boolean isHighlighted(Score score) {
        return score != null && score != ANY;
    }

    public static boolean isBlocked(Score score) {
        return score == NS;
    }

    /** Merges two grades: an empty one gives way to the other, otherwise the lower one wins. */
    public static Score combine(Score first, Score second) {
        if (isAny(first)) {
            return second;
        }
        if (isAny(second)) {
            return first;
        }
        return second.value < first.value ? second : first;
    }

    public static Score fromCode(int code) {
        for (Score score : values()) {
            if (score.code == code) {
                return score;
            }
        }
        return ANY;
    }

    public static Score fromName(String name) {
        if (name == null) {
            return null;
        }
        String s = name.trim();
        for (Score score : values()) {
            if (score.name().equalsIgnoreCase(s)) {
                return score;
            }
        }
        return null;
    }

    public static Score fromText(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        for (Score score : values()) {
            if (score.getText().equalsIgnoreCase(s)) {
                return score;
            }
        }
        return null;
    }

    /** The grade of a value: a special grade with exactly that value, otherwise the nearest level. */
    public static Score fromValue(double value) {
        for (Score score : values()) {
            if (!score.isLevel() && score.value == value) {
                return score;
            }
        }
        if (value < 0.0) {
            return ANY;
        }
        int level = (int) Math.round(Math.min(value, 1.0) * 5);
        return MATURITY_05[level];
    }

    public static Score of(double value) {
        return fromValue(value);
    }

    /** Reads a grade written by name or by value; empty text gives ANY. */
    public static Score parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return ANY;
        }
        Score score = fromName(text);
        if (score != null) {
            return score;
        }
        try {
            return fromValue(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return ANY;
        }
    }
}
