/*
 * Averages Score grades L0 to L5 into one Score from a running integer sum and count; NA grades
 * are remembered but never counted, and merge folds another accumulator in as a single grade.
 */
package app.tree;

public class GradeAccumulator {

    private final Model context;

    private int sum;

    private int count;

    /**
     * Set when an NA grade arrives, so an accumulator with no counted grade reports NA instead of
     * null.
     */
    private boolean hasNa = false;

    public GradeAccumulator(Model model) {
        this.context = model;
    }

    public GradeAccumulator(Model context, Score grade) {
        this.context = context;
        add(grade);
    }

    /**
     * The other accumulator counts as one grade, however many it holds: this one holding L4,
     * merged with one holding L2 and L2, gives sum 6, count 2, average L3.
     */
    public void merge(GradeAccumulator o) {
        if (o != null) {
            add(o.average());
        }
    }

    public void add(Score grade) {
        if (grade == null) {
            return;
        } else if (grade == Score.L0) {
            // counted without adding to the sum
        } else if (grade == Score.L1) {
            sum += 1;
        } else if (grade == Score.L2) {
            sum += 2;
        } else if (grade == Score.L3) {
            sum += 3;
        } else if (grade == Score.L4) {
            sum += 4;
        } else if (grade == Score.L5) {
            sum += 5;
        } else if (grade.isNa()) {
            hasNa = true;
            return;
        } else {
            return;
        }
        count++;
    }

    public Score average() {
        if (count == 0) {
            return hasNa ? Score.NA : null;
        } else {
            // Integer division truncates: L4 and L5 give 9 / 2 = 4, so L4.
            switch (sum / count) {
            case 0:
                return Score.L0;
            case 1:
                return Score.L1;
            case 2:
                return Score.L2;
            case 3:
                return Score.L3;
            case 4:
                return Score.L4;
            case 5:
                return Score.L5;
            default:
                return null;
            }
        }
    }
}
