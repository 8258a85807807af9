package app.tree;

import java.util.Map;
import java.util.TreeMap;

/** Numeric scores of a rating by key; its value is the mean of the scores held. */
public class ScoreSet {
    private final Map<Integer, Double> scores = new TreeMap<>();

    public ScoreSet() {
    }

    /** Holds the value of a maturity level under its code; other grades are not counted. */
    public void add(Score score) {
        if (Score.isPresent(score)) {
            scores.put(score.code(), (double) score.getValue());
        }
    }

    public void put(int key, double value) {
        scores.put(key, value);
    }

    public double getValue() {
        if (scores.isEmpty()) {
            return 0.0;
        }
        double sum = 0.0;
        for (double value : scores.values()) {
            sum += value;
        }
        return sum / scores.size();
    }
}
