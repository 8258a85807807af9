package app.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Trace of the envelopes built while a candidate is evaluated. Evaluations
 * nest: {@link #enter} starts the trace of a candidate, {@link #exit} ends it;
 * records for candidates that are not being evaluated are dropped.
 */
public class NodeRecorder {

    /** One recorded envelope, with the node it was built for (null for the total). */
    public static final class Entry {
        public final TreeNode3 node;
        public final Envelope envelope;

        Entry(TreeNode3 node, Envelope envelope) {
            this.node = node;
            this.envelope = envelope;
        }
    }

    private static final Deque<Candidate> active = new ArrayDeque<>();
    private static final Deque<List<Entry>> traces = new ArrayDeque<>();

    private NodeRecorder() {
    }

    public static synchronized void enter(Candidate candidate) {
        active.push(candidate);
        traces.push(new ArrayList<>());
    }

    public static synchronized void exit() {
        if (!active.isEmpty()) {
            active.pop();
            traces.pop();
        }
    }

    public static void record(Candidate candidate, Envelope envelope) {
        record(candidate, null, envelope);
    }

    public static synchronized void record(Candidate candidate, TreeNode3 node, Envelope envelope) {
        if (!active.isEmpty() && active.peek() == candidate) {
            traces.peek().add(new Entry(node, envelope));
        }
    }

    /** The envelopes recorded so far for the candidate being evaluated. */
    public static synchronized List<Entry> current() {
        return traces.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(traces.peek());
    }
}
