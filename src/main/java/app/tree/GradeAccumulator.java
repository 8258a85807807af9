package app.tree;

public class GradeAccumulator {

    private final Model context;

    private int sum;

    private int count;

    private boolean hasNa = false;

    public GradeAccumulator(Model model) {
        this.context = model;
    }

    public GradeAccumulator(Model context, Grade grade) {
        this.context = context;
        add(grade);
    }

    public void merge(GradeAccumulator o) {
        if (o != null) {
            add(o.average());
        }
    }

    public void add(Grade grade) {
        if (grade == null) {
            return;
        } else if (grade == Grade.L0) {
            // counted without adding to the sum
        } else if (grade == Grade.L1) {
            sum += 1;
        } else if (grade == Grade.L2) {
            sum += 2;
        } else if (grade == Grade.L3) {
            sum += 3;
        } else if (grade == Grade.L4) {
            sum += 4;
        } else if (grade == Grade.L5) {
            sum += 5;
        } else if (grade.isNa()) {
            hasNa = true;
            return;
        } else {
            return;
        }
        count++;
    }

    public Grade average() {
        if (count == 0) {
            return hasNa ? Grade.NA : null;
        } else {
            switch (sum / count) {
            case 0:
                return Grade.L0;
            case 1:
                return Grade.L1;
            case 2:
                return Grade.L2;
            case 3:
                return Grade.L3;
            case 4:
                return Grade.L4;
            case 5:
                return Grade.L5;
            default:
                return null;
            }
        }
    }
}
