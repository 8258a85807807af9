/*
 * Abstract base for actions that run through one no-argument execute call.
 */
package app.tree;

public abstract class Command {
    public abstract void execute();
}
