package app.tree;

/** Protection level of a configuration: none, basic, medium or high. */
public enum Level {
    VOID(Score.L0),
    BASICA(Score.L2),
    MEDIA(Score.L3),
    ALTA(Score.L4);

    private final Score score;

    Level(Score score) {
        this.score = score;
    }

    /** The maturity level this protection level asks for. */
    public Score getScore() {
        return score;
    }

    /** The maturity level a rule must reach to fully meet this level. */
    public Score getFormat() {
        return score;
    }

    /** The higher of two levels; a null level counts as none. */
    public static Level combine(Level first, Level second) {
        if (first == null) {
            return second == null ? VOID : second;
        }
        if (second == null) {
            return first;
        }
        return second.ordinal() > first.ordinal() ? second : first;
    }
}
