package app.tree;

/**
 * A unit of work.
 */
public interface Task {

    /**
     * Performs the unit of work.
     */
    void run();
}
