package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

/**
 * Streams nested blocks, lists and keyed values to a PrintWriter.
 *
 *  - blocks are opened with a name and closed with an optional name check
 *  - lists are opened with a name and closed with an optional name check
 *  - inside a list, values are written without their key
 */
public class MarkupWriter extends RecordWriter {
    private final PrintWriter writer;

    // open blocks and lists, innermost on top; a block frame has only its
    // primary name set, a list frame only its secondary name
    private final Stack<Label> frames = new Stack<Label>();
    private int openCount;

    private final StringBuilder buf = new StringBuilder();
    private final Workspace options;

    public MarkupWriter(File file, Workspace options) throws FileNotFoundException, UnsupportedEncodingException {
        writer = new PrintWriter(file, StandardCharsets.UTF_8.name());
        this.options = options;
        writer.print("");
    }

    public MarkupWriter(PrintWriter writer, Workspace options) {
        this.writer = writer;
        this.options = options;
        writer.print("");
    }

    /**
     * Joins the name parts with underscores. Every character of the parts after
     * the first that is not a letter, digit, '_', '-', '.' or ' ' becomes '_'.
     * A fixed suffix is appended to the result.
     */
    public static String toIdentifier(String... parts) {
        if (parts == null || parts.length == 0)
            return strings[0];
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            sb.append('_');
            for (char c : parts[i].toCharArray())
                sb.append(sanitizeChar(c));
        }
        return sb.toString() + strings[14];
    }

    private static char sanitizeChar(char c) {
        if (Character.isLetterOrDigit(c))
            return c;
        if (c == '_' || c == '-' || c == '.' || c == ' ')
            return c;
        return '_';
    }

    @Override
    public void close() {
        writer.println("");
        writer.close();
    }

    /*
     * Open a named block
     */
    @Override
    public void beginBlock(String attr) {
        flushBuffer();
        indentOpen();
        Label top = peekFrame();
        if (top == null || top.secondary == null) {
            // not inside a list -> the block is written with its name
            buf.append("").append(attr).append(strings[11]);
        }
        frames.push(new Label(attr, null));
        buf.append("");
        pending = true;
    }

    private boolean pending = false;

    /*
     * Print the separator before every entry but the first at the current level
     */
    private void indentOpen() {
        Label top = peekFrame();
        if (top == null) {
            if (openCount++ > 0)
                writer.print(strings[8]);
        } else {
            if (top.index++ > 0)
                writer.print(strings[12]);
        }
    }

    private Label peekFrame() {
        try {
            return frames.peek();
        } catch (Exception e) {
            return null;
        }
    }

    private void flushBuffer() {
        if (pending) {
            writer.print(buf.toString());
            clearBuffer();
        }
        pending = false;
    }

    @Override
    public void endBlock() {
        endBlock(null);
    }

    /*
     * Close the innermost frame; a non-null name that differs from the block's
     * name is reported as a value
     */
    @Override
    public void endBlock(String tag) {
        if (frames.isEmpty())
            throw new IllegalArgumentException(strings[4] + tag);

        Label top = frames.pop();
        buf.append("");
        writer.print(buf.toString());
        clearBuffer();
        if (tag != null) {
            if (!tag.equals(top.primary)) {
                writeText(strings[15], tag + strings[10] + top);
            }
        }
        pending = false;
    }

    /**
     * Open a named list; values inside it are written without their keys.
     */
    @Override
    public void beginList(String attr) {
        indentOpen();
        frames.push(new Label(null, attr));
        buf.append("").append(attr).append(strings[2]);
        pending = true;
    }

    @Override
    public void endList() {
        endList(null);
    }

    /*
     * Close the innermost frame; a non-null name that differs from the list's
     * name is reported as a value
     */
    @Override
    public void endList(String attr) {
        if (frames.isEmpty())
            throw new IllegalArgumentException(strings[9] + attr);

        Label top = frames.pop();
        buf.append("");
        writer.print(buf.toString());
        clearBuffer();
        if (attr != null) {
            if (!attr.equals(top.secondary)) {
                writeText(strings[1], attr + strings[13] + top);
            }
        }
        pending = false;
    }

    /*
     * Emit key value
     */
    @Override
    public void write(String label, boolean value) {
        writeValue("" + label, value);
    }

    @Override
    public void write(String label, int value) {
        writeValue("" + label, value);
    }

    @Override
    public void write(String label, long value) {
        writeValue("" + label, value);
    }

    @Override
    public void write(String label, double value) {
        writeValue("" + label, value);
    }

    @Override
    public void write(String label, String value) {
        writeText("" + label, value);
    }

    @Override
    public void write(String label, Rank value) {
        writeText("" + label, value.getLabel());
    }

    /*
     * Emit an Quantity as text when the options select fast mode, otherwise
     * as its numeric value
     */
    @Override
    public void write(String label, Quantity value) {
        if (options.isFastMode())
            writeText("" + label, value.toString());
        else
            writeValue("" + label, value.getDoubleValue());
    }

    /*
     * Emit a value
     */
    @Override
    public void write(String label, Object value) {
        flushBuffer();
        indentOpen();
        Label top = peekFrame();
        if (top == null || top.secondary == null) {
            // not inside a list -> key value form
            buf.append("").append(label).append(strings[11]);
        }
        String s = ConfigNode.scalarText(value);
        if (s != null)
            buf.append(s);
        else
            ConfigNode.writeQuoted(buf, value.toString());
        writer.print(buf.toString());
        clearBuffer();
    }

    @Override
    public void writeMessage(String text) {
        writeText(strings[5], text);
    }

    /*
     * Emit a Boolean value
     */
    @Override
    public void writeValue(String label, boolean value) {
        flushBuffer();
        indentOpen();
        Label top = peekFrame();
        if (top == null || top.secondary == null) {
            buf.append("").append(label).append(strings[11]);
        }
        buf.append(value ? strings[6] : strings[3]);
        writer.print(buf.toString());
        clearBuffer();
    }

    /*
     * Emit a String value through ConfigNode.writeQuoted
     */
    @Override
    public void writeText(String label, String value) {
        flushBuffer();
        indentOpen();
        Label top = peekFrame();
        if (top == null || top.secondary == null) {
            buf.append("").append(label).append(strings[11]);
        }
        ConfigNode.writeQuoted(buf, value);
        writer.print(buf.toString());
        clearBuffer();
    }

    @Override
    void writeValue(String label, int value) {
        flushBuffer();
        indentOpen();
        Label top = peekFrame();
        if (top == null || top.secondary == null) {
            buf.append("").append(label).append(strings[7]);
        }
        buf.append(value);
        writer.print(buf.toString());
        clearBuffer();
    }

    @Override
    void writeValue(String label, long value) {
        flushBuffer();
        indentOpen();
        Label top = peekFrame();
        if (top == null || top.secondary == null) {
            buf.append("").append(label).append(strings[11]);
        }
        buf.append(value);
        writer.print(buf.toString());
        clearBuffer();
    }

    @Override
    public void writeValue(String label, double value) {
        flushBuffer();
        indentOpen();
        Label top = peekFrame();
        if (top == null || top.secondary == null) {
            buf.append("").append(label).append(strings[11]);
        }
        buf.append(normalise(value));
        writer.print(buf.toString());
        clearBuffer();
    }

    private void clearBuffer() {
        buf.delete(0, buf.length());
    }

    /*
     * Close every frame that is still open
     */
    @Override
    public void closeAll() {
        flushBuffer();
        while (!frames.empty()) {
            endBlock();
        }
    }

    private static final String[] strings;

    static {
        // decodes the string table at class load
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char pieceLength = '\t';
        int pos = -1;
        int key = 96;
        boolean lastBlock = false;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + pieceLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += pieceLength) < dataLength) {
                pieceLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            pieceLength = '\u0005';
            pos = -1;
            key = 50;
            lastBlock = true;
        }
        strings = decoded;
    }
}
