/*
 * Runs a ThrowingTask on a SwingWorker thread and reports busy state through a Boolean consumer.
 * The consumer gets false just before the task starts and true once the worker is done, whether
 * the task succeeded or not. A failure thrown by the task comes back through get() in done, where
 * it is logged and shown through ErrorDialogs under the task's name.
 */
package app.tree;

import java.util.function.Consumer;

import javax.swing.SwingWorker;

public class TaskWorker extends SwingWorker<String, Void> {

    public TaskWorker(String taskName, Consumer<Boolean> onDone, ThrowingTask task) {
        this.name = taskName;
        this.onDone = onDone;
        this.action = task;
    }

    @Override
    protected String doInBackground() throws Exception {
        // This call runs on the worker thread, not the event dispatch thread, so the consumer must
        // tolerate being called off that thread.
        onDone.accept(false);
        action.execute();
        return result;
    }

    @Override
    public void done() {
        try {
            // get() rethrows a task failure wrapped in ExecutionException, or a
            // CancellationException if the worker was cancelled. Both are caught below.
            String message = get();
        } catch (Exception e) {
            AppLog.printError(e);
            ErrorDialogs.reportError(name, e);
        } finally {
            // Runs on every path, so the consumer receives true when the worker is done, even
            // after an error.
            this.onDone.accept(true);
        }
    }

    // Reverses the XOR encoding of the string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            if (encoded.isEmpty()) return encoded;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 81;
                    break;
                case 5:
                    mask = 17;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (113 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private final String name;
    private final Consumer<Boolean> onDone;
    private final ThrowingTask action;
    private static final String result = decode("");
}
