package app.tree;

import java.util.Arrays;
import java.util.Map;

/** Consistency checks: a failed check is written to the log with the caller's message. */
public final class Check {
    private Check() {
    }

    public static void fail(String message) {
        AppLog.printLine(message);
        AppLog.logCaller();
    }

    public static void reportIf(String message, boolean failed) {
        if (failed) {
            fail(message);
        }
    }

    public static void expect(String message, boolean condition) {
        reportIf(message, !condition);
    }

    public static void require(String message, boolean condition) {
        if (!condition) {
            fail(message);
            throw new IllegalStateException(message);
        }
    }

    /** True when the map is empty; otherwise the check fails. */
    public static boolean isEmptyMap(String message, Map<String, String> map) {
        boolean empty = map == null || map.isEmpty();
        reportIf(message, !empty);
        return empty;
    }

    /** True when the child has no parent yet or already belongs to the given parent. */
    public static boolean checkParent(String message, Node2 child, GroupNode2 parent) {
        boolean ok = child.getParent() == null || child.getParent() == parent;
        reportIf(message, !ok);
        return ok;
    }

    public static boolean check(String message, HostPattern pattern) {
        reportIf(message, pattern == null);
        return pattern != null;
    }

    public static void report(String message, Grade[] grades) {
        AppLog.printPair(message, Arrays.toString(grades));
    }
}
