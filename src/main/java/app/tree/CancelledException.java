package app.tree;

/** Thrown when the user cancels a prompt (password, choice). */
public class CancelledException extends Exception {
    public CancelledException() {
        super();
    }
}
