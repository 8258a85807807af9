package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Accumulates the ratings of several nodes or items and combines them into
 * one rating that all of them meet: the lowest symbols, watched when any is.
 */
public class RatingSide {
    private final Workspace workspace;
    private final List<CreditRating> ratings = new ArrayList<>();

    public RatingSide(Workspace workspace) {
        this.workspace = workspace;
    }

    public void put(TreeNode3 node, CreditRating rating) {
        if (rating != null) {
            ratings.add(rating);
        }
    }

    /** Adds the rating of an item; values that are not ratings are ignored. */
    public void add(TreeItem item, Object rating) {
        if (rating instanceof CreditRating) {
            ratings.add((CreditRating) rating);
        }
    }

    public CreditRating build() {
        Score first = null;
        Score second = null;
        boolean watch = false;
        int rank = 0;
        for (CreditRating rating : ratings) {
            if (CreditRating.isAny(rating)) {
                continue;
            }
            first = Score.combine(first, rating.requireFirstSymbol());
            Score other = rating.getSecondSymbol();
            second = Score.combine(second, other == null ? rating.requireFirstSymbol() : other);
            watch |= rating.isWatch();
            rank = Math.max(rank, rating.getRank());
        }
        if (first == null) {
            return CreditRating.ANY;
        }
        return CreditRating.createPair(first, second, watch, rank);
    }

    public CreditRating getRating() {
        return build();
    }

    @Override
    public String toString() {
        return String.valueOf(ratings);
    }
}
