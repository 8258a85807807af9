/*
 * Base for objects that compute an integer from a Candidate; it also holds one static Messages
 * array, created with five slots at class load and shared by every subclass.
 */
package app.tree;

public abstract class Evaluator {

    private static Messages[] slots;

    static {
        if (Evaluator.getSlots() == null)
            Evaluator.setSlots(new Messages[5]);
    }

    public abstract int evaluate(Candidate item);
    public static void setSlots(Messages[] value) {
        slots = value;
    }

    public static Messages[] getSlots() {
        return slots;
    }
}
