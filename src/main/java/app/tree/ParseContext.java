/*
 * Keeps a stack of frames, one per open node, seeded with an unnamed root frame, and reads and
 * writes only the top frame. Parser pushes a frame when it reads a node name and pops it after
 * that node's exit handlers, so every lookup applies to the innermost open node.
 */
package app.tree;

import java.util.Stack;

public class ParseContext {

    private Stack<Frame2> frames;
    public  String  toString() {
        return currentPath();
    }

    ParseContext() {
        frames = new Stack();
        frames.push(new Frame2(this));
    }

    public void pushFrame(String childName) {

        Frame2          current  = frames.peek();
        Frame2          newFrame = new Frame2(this, current, childName);

        frames.push(newFrame);
    }

    public void put(String key, Object value) {

        Frame2 frame = frames.peek();

        frame.attributes.put(key, value);
    }

    /**
     * A key mapped to null counts as absent and yields the fallback.
     */
    public Object getOrDefault(String key, Object fallback) {

        Frame2 frame = frames.peek();

        Object value = frame.attributes.get(key);

        if (value == null) {
            return fallback;
        }
        return value;
    }

    private static int[] marks;
    static {
        if (getMarks() != null)
            setMarks(new int[4]);
    }

    /**
     * The result is cast, so a non-string value under the key throws ClassCastException.
     */
    public String getString(String key, String fallback) {

        Object value = getOrDefault(key, fallback);
        return (String) value;
    }

    public String currentPath() {
        Frame2   frame = frames.peek();
        return frame.path;
    }

    public String currentName() {

        Frame2   frame = frames.peek();
        return frame.name;
    }

    /**
     * Popping the root frame empties the stack, after which every peek throws EmptyStackException.
     */
    public void popFrame() {
        frames.pop();
    }

    /**
     * With cls null the value comes back unchecked. Otherwise a value of another type gives null,
     * and so does a null value, because its getClass throws and the catch returns null.
     */
    public Object currentValue(Class cls) {
        try {
            Frame2   frame = frames.peek();

            if (cls != null) {
                if (!cls.isAssignableFrom(frame.value.getClass())) {
                    return null;
                }
            }

            return frame.value;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static void setMarks(int[] marks) {
        ParseContext.marks = marks;
    }

    public static int[] getMarks() {
        return marks;
    }
}
