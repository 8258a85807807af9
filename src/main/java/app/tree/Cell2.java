/*
 * Holds two ratings for a result cell, which never change after construction, and derives from
 * them the rating to show, its score and a status. getBest prefers the final rating over the
 * computed one, and format, getScore, isMeasured, isMatched and isRejected all read through it.
 * The three shared constants stand for empty, failed and no-data results. withMode returns those
 * constants unmarked, so they stay shared and keep mode 0, while any other cell gets a marked
 * copy.
 */
package app.tree;

/** A result cell: a final (first) rating, if any, and the computed (second) rating. */
public class Cell2 {
    public static final Cell2 EMPTY = new Cell2(null, null);
    public static final Cell2 FAILED = new Cell2(null, CreditRating.UNKNOWN);
    public static final Cell2 NO_DATA = new Cell2(null, CreditRating.NOT_AVAILABLE);

    private final CreditRating first;
    private final CreditRating second;
    private int mode;

    public Cell2(CreditRating first, CreditRating second) {
        this.first = first;
        this.second = second;
    }

    /** A copy of this cell marked with the evaluation mode that produced it. */
    public Cell2 withMode(int mode) {
        // The shared constants come back as the same objects, so a result can still be compared
        // with them by identity, and their mode is never changed for every holder.
        if (this == EMPTY || this == FAILED || this == NO_DATA) {
            return this;
        }
        Cell2 copy = new Cell2(first, second);
        copy.mode = mode;
        return copy;
    }

    public int getMode() {
        return mode;
    }

    public static String format(Formatter term, Cell2 cell) {
        // A null cell, or a cell with neither rating, formats as an empty string.
        return cell == null || cell.getBest() == null ? "" : CreditRating.formatByTerm(term, cell.getBest());
    }

    public CreditRating getFirst() {
        return first;
    }

    public CreditRating getSecond() {
        return second;
    }

    public CreditRating getFormat() {
        return first;
    }

    public CreditRating getPrimary() {
        return first;
    }

    public CreditRating getStyle() {
        return second;
    }

    public CreditRating getSecondary() {
        return second;
    }

    public CreditRating getResult() {
        return second;
    }

    /** The final rating when there is one, else the computed one. */
    public CreditRating getBest() {
        // For example, a cell built with (null, UNKNOWN) reports UNKNOWN, and a cell with both
        // ratings set reports the first.
        return first != null ? first : second;
    }

    public double getScore() {
        CreditRating best = getBest();
        // A cell with no rating scores 0 instead of failing.
        return best == null ? 0 : best.getScore();
    }

    public double getRawValue() {
        return getScore();
    }

    public double getPercentValue() {
        return getScore() * 100.0;
    }

    public int getStatus() {
        if (isEmpty()) {
            return 0;
        }
        // The result is 0 for no rating, 2 when a final rating exists, and 1 when only the
        // computed one does.
        return isFinal() ? 2 : 1;
    }

    public boolean isEmpty() {
        return first == null && second == null;
    }

    public boolean isFinal() {
        return first != null;
    }

    public boolean isMeasured() {
        CreditRating best = getBest();
        // A cell counts as measured only when its best rating exists and is neither unknown nor
        // unavailable.
        return best != null && !CreditRating.isUnknown(best) && !CreditRating.isUnavailable(best);
    }

    public boolean isMatched() {
        return getBest() != null && !CreditRating.isUnknown(getBest());
    }

    public boolean isRejected() {
        // getBest is passed on without a null check, so for an empty cell the answer depends on
        // how isUnavailable treats null.
        return CreditRating.isUnavailable(getBest());
    }
}
