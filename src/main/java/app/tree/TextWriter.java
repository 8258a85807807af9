/*
 * Base for formatted text writers: subclasses supply the output calls and the sinks, while this
 * class keeps the current LabelStyles state, a stack for nesting it, and helpers that write
 * through a newly created sink. Each text helper creates a sink, appends to it and then hands it
 * to restoreSink, so the subclass decides what happens to the sink. A static guard array is shared
 * by all writers and read by other classes; the static block creates it when the class loads.
 */
package app.tree;

import java.util.Stack;

/** Base class for all text writers that emit formatted output to sinks. */
public abstract class TextWriter {

    /**
     * Package-visible, so subclasses in this package read the current style directly; it starts as
     * DEFAULT.
     */
    LabelStyles state = LabelStyles.DEFAULT;
    /**
     * Holds the states saved by pushState, newest on top, for popState to restore.
     */
    private final Stack<LabelStyles> stateStack = new Stack<>();
    private static Messages[] guard;

    static {
        if (getGuard() == null) {
            setGuard(new Messages[5]);
        }
    }

    private static final String logTag = decode("");

    /** Restores an obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 43;
                    break;
                case 4:
                    key = 31;
                    break;
                case 5:
                    key = 116;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (95 ^ key));
        }
        return new String(chars).intern();
    }

    /**
     * Saves the current state before switching, so that the matching popState brings it back; push
     * and pop calls must pair up for nesting to restore correctly.
     */
    final void pushState(LabelStyles newState) {
        stateStack.push(state);
        state = newState;
    }

    /**
     * Replaces the state without touching the stack, so the next popState still restores whatever
     * was saved before it.
     */
    public final void setState(LabelStyles newState) {
        state = newState;
    }

    final void popState() {
        Messages[] guard = TextWriter.getGuard();
        // An empty stack falls back to DEFAULT, and while the guard is set the method stops there
        // instead of popping.
        if (stateStack.empty()) {
            state = LabelStyles.DEFAULT;
            if (guard != null) {
                return;
            }
        }
        state = stateStack.pop();
    }

    public abstract String textAt(int position);

    public abstract void beginLink(String target, String before, String after);

    public abstract void endLink(String target, String before, String after);

    public abstract void beginTag(String n);

    public abstract void endTag(String n);

    public abstract void writeRaw(String val);

    public abstract void beginHeading(int level, String num);

    public abstract void endHeading(int level, String num);

    public abstract void lineBreak();

    public abstract void horizontalRule();

    public abstract void writeNumber(double num);

    public abstract void endBlock();

    public abstract void writeChar(int c);

    public abstract void endList();

    abstract TextSink createSink();

    /**
     * Hands a new sink, with nothing appended, to restoreSink.
     */
    public void useNewSink() {
        TextSink s = createSink();
        restoreSink(s);
    }

    public void writeText(String text) {
        TextSink s = createSink();
        s.appendText(text);
        restoreSink(s);
    }

    /**
     * Order matters: the number is written first, the label goes through its own sink, and
     * endBlock closes the block after both.
     */
    public void writeNumberLabel(double num, String label) {
        writeNumber(num);
        TextSink s = createSink();
        s.appendText(label);
        restoreSink(s);
        endBlock();
    }

    public abstract void setLevel(int depth);

    abstract void writeScaled(int order, double num);

    public abstract void startList();

    public abstract void startTable();

    public abstract void endTable();

    public abstract void beginSpan(String tagName);

    public abstract void endSpan(String tagName);

    public abstract void writeWithState(LabelStyles state, String str);

    public final void writeFormatted(String styleCode, String text) {
        // Builds a new LabelStyles from the current state, then clears bold and italic so that
        // only the style code decides them.
        LabelStyles mutState = new LabelStyles(state);
        Messages[] guard = TextWriter.getGuard();
        mutState.getStyle().setBold(false);
        mutState.getStyle().setItalic(false);
        for (char c : styleCode.toCharArray()) {
            // Without a guard array, a non-empty code returns before anything is written.
            if (guard == null) {
                return;
            }
            switch (c) {
                case 'C':
                case 'c':
                case 'L':
                case 'l':
                case 'R':
                case 'r':
                    mutState.applyKind(c);
                    break;
                case 'B':
                case 'b':
                    mutState.getStyle().setBold(true);
                    break;
                case 'E':
                case 'e':
                case 'I':
                case 'i':
                    mutState.getStyle().setItalic(true);
                    break;
                default:
                    AppLog.printf(logTag, Character.valueOf(c), styleCode);
                    break;
            }
        }
        writeWithState(mutState, text);
    }

    public abstract void flush();

    public abstract void writeTitle(String text);

    public abstract TextSink currentSink();

    public abstract TextSink createSinkFor(LabelStyles s);

    public abstract void setSink(TextSink out);

    public abstract void restoreSink(TextSink s);

    /**
     * Replaces the array that all writers share; a null array changes how popState,
     * writeFormatted, LineWriter.emitLines and TemplateExpander.expandPlaceholders behave.
     */
    public static void setGuard(Messages[] guard) {
        TextWriter.guard = guard;
    }

    public static Messages[] getGuard() {
        return guard;
    }
}
