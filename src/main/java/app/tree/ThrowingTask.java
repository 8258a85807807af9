package app.tree;

/**
 A task that may throw an exception when executed.
 */
public
interface ThrowingTask {
	void execute() throws Exception;
}
