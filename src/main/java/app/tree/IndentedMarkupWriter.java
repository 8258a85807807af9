/*
 * Writes groups and elements as markup, one line per start tag or element, indented by nesting
 * depth. beginGroup prints whatever line is buffered and then buffers the new start tag, and the
 * put methods append formatted attribute text to that buffered line. The line is printed by the
 * next group, element, section end or group end, with indent() taking its depth from the tag stack
 * at print time. There is no closed state, and endGroup only pops the stack without printing a
 * closing tag.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Stack;

public class IndentedMarkupWriter extends RecordWriter {
    private final PrintWriter writer;
    /**
     * Open group names, innermost on top; its size at print time sets each line's indentation.
     */
    private final Stack<String> openTags = new Stack<>();
    /**
     * The line being built: a start tag plus any attribute or section text added after it.
     */
    private final StringBuilder buffer = new StringBuilder();
    private final Workspace options;
    /**
     * Text table filled once by the static block; formats, entity texts, the charset name and the
     * indent unit are taken from it by index.
     */
    private static final String[] strings;

    // Decrypts the packed string table once, segment by segment.
    static {
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = 8;
        int position = -1;
        int key = 11;
        boolean secondSegment = false;
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            // Each part is partLength characters taken just after the current position.
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                // Each character is XORed with the key combined with a mask picked by j mod 7, so
                // the mask pattern repeats every seven characters.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character after a part gives the next part's length; when a segment runs out, a
            // second segment with its own key is read, then the loop ends.
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (secondSegment) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = 8;
            position = -1;
            key = 6;
            secondSegment = true;
        }
        strings = decoded;
    }

    IndentedMarkupWriter(File file, Workspace options) throws FileNotFoundException, UnsupportedEncodingException {
        this.options = options;
        // PrintWriter creates or truncates the file, using the charset name held in the table.
        writer = new PrintWriter(file, strings[11]);
    }

    @Override
    public void beginGroup(String tag) {
        // The previous line is printed before the push, so its indent reflects the depth before
        // this group: with stack a and "<a>" buffered, beginGroup("b") prints "<a>" at depth zero,
        // then pushes b.
        flushBuffer();
        openTags.push(tag);
        buffer.append('<').append(tag).append('>');
    }

    private void flushBuffer() {
        // An empty buffer prints nothing, so repeated flushes add no blank lines.
        if (buffer.length() > 0) {
            indent();
            writer.println(buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void endGroup() {
        // The buffered line is printed at the depth that still includes the group being ended;
        // popping an empty stack throws EmptyStackException.
        if (buffer.length() > 0) {
            indent();
            writer.println(buffer.toString());
            buffer.delete(0, buffer.length());
        }
        openTags.pop();
    }

    @Override
    public void writeComment(String text) {
        if (buffer.length() > 0) {
            indent();
            writer.println(buffer.toString());
            buffer.delete(0, buffer.length());
        }
        // Pops exactly one group; a name differing from text is logged as a warning with both
        // names, and an empty stack throws EmptyStackException.
        String top = openTags.pop();
        if (!text.equals(top)) {
            LogWindow.logFormat(LogLevel.WARNING, strings[1], text, top);
        }
    }

    @Override
    public void writeRaw(String data) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void startSection(String tag) {
    }

    @Override
    public void putBoolean(String name, boolean b) {
        String[] flags = Node.getFlags();
        // A true value uses a format taking only the name, while false uses a format taking the
        // name and the value; the null Locale applies no localization to the formatted text.
        if (b) {
            buffer.append(String.format((Locale) null, strings[13], name));
            if (flags == null) {
                return;
            }
        }
        buffer.append(String.format((Locale) null, strings[7], name, b));
    }

    @Override
    public void putInt(String name, int i) {
        // The null Locale keeps numbers free of locale-specific digits and separators.
        buffer.append(String.format((Locale) null, strings[6], name, i));
    }

    @Override
    public void putLong(String name, long l) {
        buffer.append(String.format((Locale) null, strings[3], name, l));
    }

    @Override
    public void putDouble(String name, double d) {
        buffer.append(String.format((Locale) null, strings[14], name, d));
    }

    @Override
    public void putString(String name, String value) {
        // Only the value is escaped, and this format uses the default locale.
        buffer.append(String.format(strings[0], name, escape(value)));
    }

    @Override
    public void putVariant(String name, Rank rank) {
        // The rank must be non-null, since its label is read directly.
        buffer.append(String.format(strings[5], name, rank.getLabel()));
    }

    @Override
    public void putTimestamp(String name, Quantity quantity) {
        String[] flags = Node.getFlags();
        // Fast mode writes the quantity's own text; otherwise its double value goes through the
        // same format.
        if (options.isFastMode()) {
            buffer.append(String.format(strings[0], name, quantity.toString()));
            if (flags == null) {
                return;
            }
        }
        buffer.append(String.format(strings[0], name, quantity.getDoubleValue()));
    }

    @Override
    public void putObject(String name, Object value) {
        // A null value is written as an empty string.
        buffer.append(String.format(
                strings[0], name, value == null ? "" : value.toString()));
    }

    @Override
    public void endSection(String sectionEnd) {
        // The pending line is printed first; the section text then starts a new buffered line that
        // is printed by the next flush.
        flushBuffer();
        if (sectionEnd != null && !sectionEnd.isEmpty()) {
            buffer.append(strings[15]).append(escape(sectionEnd));
        }
    }

    @Override
    public void writeBoolean(String name, boolean value) {
        writeString(name, String.valueOf(value));
    }

    @Override
    void writeInt(String name, int i) {
        writeString(name, String.valueOf(i));
    }

    @Override
    void writeLong(String name, long l) {
        writeString(name, String.valueOf(l));
    }

    @Override
    public void writeDouble(String name, double d) {
        writeString(name, formatDouble(d));
    }

    @Override
    public void writeString(String name, String value) {
        // The pending line is printed before the element, and the element's own line uses the
        // current stack depth; a null value appears as the text null because escape returns null.
        flushBuffer();
        buffer.append('<').append(name).append('>');
        buffer.append(escape(value));
        indent();
        writer.println(buffer.toString());
        buffer.delete(0, buffer.length());
    }

    private String escape(String s) {
        String[] flags = Node.getFlags();
        if (s == null) {
            return null;
        } else if (s.indexOf('<') < 0 && s.indexOf('&') < 0 && s.indexOf('"') < 0) {
            return s;
        }
        // A separate builder keeps pending output in the shared buffer intact.
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (flags != null) {
                return s;
            }
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    escaped.append(strings[8]);
                    break;
                case '>':
                    escaped.append(strings[9]);
                    break;
                case '&':
                    escaped.append(strings[10]);
                    break;
                case '"':
                    escaped.append(strings[2]);
                    break;
                case '\'':
                    escaped.append(strings[4]);
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    @Override
    public void endRecord() {
        String[] flags = Node.getFlags();
        // After printing the buffer, each endGroup call finds it empty and only pops, so no
        // closing tags are printed.
        flushBuffer();
        while (!openTags.empty()) {
            endGroup();
            if (flags != null) {
                break;
            }
        }
    }

    @Override
    public void close() {
        writer.close();
    }

    private void indent() {
        String[] flags = Node.getFlags();
        // Depth is stack size minus one, so top-level lines get no indent, stack a, b, c gives two
        // indent units, and an empty stack gives -1 and prints none.
        int depth = openTags.size() - 1;
        for (int i = 0; i < depth; i++) {
            writer.print(strings[12]);
            if (flags != null) {
                break;
            }
        }
    }
}
