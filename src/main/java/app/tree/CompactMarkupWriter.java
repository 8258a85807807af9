/*
 * Streams a tree of groups, attributes and text elements to a PrintWriter as unindented markup.
 * beginGroup pushes the tag name on a stack and starts a start tag in a shared buffer. The put
 * methods append attributes to that buffer while the start tag is pending. The next group,
 * element, section end or closing call prints the buffer and resets the set of attribute names.
 * endGroup, writeComment and endRecord pop tags to emit closing markup, and after close the
 * writing methods produce no output.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class CompactMarkupWriter extends RecordWriter {
    private final PrintWriter writer;
    /**
     * Set by close and checked first by the writing methods, so calls made after close return
     * without printing.
     */
    private boolean closed = false;
    /**
     * Names of groups begun but not yet closed, innermost on top; its order decides which closing
     * tag each end call emits.
     */
    private final Stack<String> openTags = new Stack<>();
    /**
     * Holds markup not yet printed, mainly one open start tag with its attributes; it is emptied
     * after each print so nothing is written twice.
     */
    private final StringBuilder buffer = new StringBuilder();
    private final Workspace options;
    /**
     * True from beginGroup until the next flush or close, while attributes may still be added to
     * the start tag in the buffer.
     */
    private boolean pendingTag = false;
    /**
     * Attribute names already added to the pending start tag; cleared whenever that tag is flushed
     * or closed, so names only have to be unique per tag.
     */
    private final Set<String> attributeNames = new HashSet<>();
    /**
     * Text table filled once by the static block; formats, separators and log messages below are
     * taken from it by index.
     */
    private static final String[] strings;

    // Decrypts the packed string table once, segment by segment.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0014';
        int position = -1;
        int key = 38;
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
                        mask = 90;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                // Each character is XORed with the key combined with a mask picked by j mod 7, so
                // the mask pattern repeats every seven characters.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character right after a part gives the length of the next part; when a segment
            // runs out, a second segment with its own key and first length is read, then the loop
            // ends.
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (secondSegment) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u001e';
            position = -1;
            key = 121;
            secondSegment = true;
        }
        strings = decoded;
    }

    /**
     * The charset name is resolved when the stream writer is built, so an unknown name throws
     * UnsupportedEncodingException before the header or the formatted encoding line is written.
     */
    public CompactMarkupWriter(OutputStream outputStream, String encoding, Workspace options) throws UnsupportedEncodingException {
        String[] flags = Node.getFlags();
        this.options = options;
        writer = new PrintWriter(new OutputStreamWriter(outputStream, encoding));
        HeaderWriter.writeHeader(writer, encoding);
        writer.println(String.format(strings[8], encoding));
        if (flags != null) {
            Messages.setMessages(new String[1]);
        }
    }

    /**
     * PrintWriter creates or truncates the file with the given charset; the header and a formatted
     * line naming the encoding follow.
     */
    public CompactMarkupWriter(File file, String encoding, Workspace options) throws FileNotFoundException, UnsupportedEncodingException {
        this.options = options;
        writer = new PrintWriter(file, encoding);
        HeaderWriter.writeHeader(writer, encoding);
        writer.println(String.format(strings[10], encoding));
        if (Messages.getMessages() == null) {
            Node.setFlags(new String[2]);
        }
    }

    @Override
    public void close() {
        writer.close();
        // Marking closed lets every later call return early instead of writing to a closed writer.
        closed = true;
    }

    @Override
    public void beginGroup(String tag) {
        if (closed) {
            return;
        }
        // The buffer holds only one start tag at a time, so any earlier pending tag must be
        // printed first.
        flushStartTag();
        openTags.push(tag);
        // Only '<' and the name are buffered; the tag stays open so put calls can add attributes
        // until the next flush.
        buffer.append('<').append(tag);
        pendingTag = true;
    }

    private void flushStartTag() {
        if (closed) {
            return;
        }
        // Prints only when a start tag is pending, but the flag and attribute-name set are reset
        // either way so the next tag starts fresh.
        if (pendingTag) {
            buffer.append("");
            writer.print(buffer);
            buffer.delete(0, buffer.length());
        }
        pendingTag = false;
        attributeNames.clear();
    }

    @Override
    public void endGroup() {
        String[] flags = Node.getFlags();
        if (closed) {
            return;
        }
        // An end with no open group is logged and ignored, leaving the output unchanged.
        if (openTags.isEmpty()) {
            AppLog.printPair(strings[1], (Object) "");
            return;
        }
        String top = openTags.pop();
        // A still-pending start tag means the group had no content printed, so a table string
        // finishes it in the buffer; otherwise a full closing tag with the popped name is added.
        if (pendingTag) {
            buffer.append(strings[5]);
            if (flags != null) {
                buffer.append(strings[4]).append(top).append('>');
            }
        } else {
            buffer.append(strings[4]).append(top).append('>');
        }
        writer.print(buffer);
        buffer.delete(0, buffer.length());
        pendingTag = false;
        attributeNames.clear();
    }

    @Override
    public void writeComment(String text) {
        String[] flags = Node.getFlags();
        if (closed) {
            return;
        }
        String top;
        // Pops groups until one named text is closed, closing inner groups on the way; with stack
        // a, b, c and text "a", c and b are closed and each logged as a mismatch, then a closes
        // the loop. If the stack empties first, the name is logged and the groups already closed
        // stay closed.
        do {
            if (openTags.isEmpty()) {
                AppLog.printPair(strings[0], (Object) text);
                return;
            }
            top = openTags.pop();
            if (!text.equals(top)) {
                AppLog.printPair(strings[7], (Object) (text + strings[12] + top));
            }
            if (pendingTag) {
                buffer.append(strings[3]);
                if (flags != null) {
                    buffer.append(strings[4]).append(top).append('>');
                }
            } else {
                buffer.append(strings[4]).append(top).append('>');
            }
            writer.print(buffer);
            buffer.delete(0, buffer.length());
            pendingTag = false;
            attributeNames.clear();
        } while (!text.equals(top));
    }

    /**
     * Raw data is discarded by this writer.
     */
    @Override
    public void writeRaw(String text) {
    }

    @Override
    public void flush() {

    }

    @Override
    public void startSection(String tag) {

    }

    @Override
    public void putBoolean(String name, boolean b) {
        addAttribute(name, String.valueOf(b));
    }

    @Override
    public void putInt(String name, int i) {
        addAttribute(name, String.valueOf(i));
    }

    @Override
    public void putLong(String name, long l) {
        addAttribute(name, String.valueOf(l));
    }

    @Override
    public void putDouble(String name, double d) {
        addAttribute(name, String.valueOf(d));
    }

    @Override
    public void putString(String name, String value) {
        addAttribute(name, value);
    }

    /**
     * Appends a space, the name, a table separator and the escaped value to the buffer holding the
     * pending start tag.
     */
    private void addAttribute(String name, String value) {
        if (closed) {
            return;
        }
        // Set.add returns false for a name already used on this tag, so the first value wins and
        // later ones are only logged.
        if (attributeNames.add(name)) {
            buffer.append(' ');
            buffer.append(name).append(strings[9]);
            buffer.append(Node.escapeHtml(value)).append("");
        } else {
            AppLog.printPair(strings[11], (Object) name);
        }
    }

    @Override
    public void putVariant(String name, Rank rank) {
        String[] flags = Node.getFlags();
        // A null rank is written as an empty attribute value.
        if (rank == null) {
            addAttribute(name, "");
            if (flags == null) {
                return;
            }
        }
        addAttribute(name, rank.getLabel());
    }

    @Override
    public void putTimestamp(String name, Quantity quantity) {
        String[] flags = Node.getFlags();
        if (quantity == null) {
            addAttribute(name, "");
            if (flags == null) {
                return;
            }
        }
        // Fast mode writes the quantity's own text; otherwise slow mode writes its double value,
        // and with neither mode set no attribute is written.
        if (options.isFastMode()) {
            addAttribute(name, quantity.toString());
            if (flags == null) {
                return;
            }
        }
        if (options.isSlowMode()) {
            addAttribute(name, String.valueOf(quantity.getDoubleValue()));
        }
    }

    @Override
    public void putObject(String name, Object value) {
        String[] flags = Node.getFlags();
        if (value == null) {
            addAttribute(name, "");
            if (flags == null) {
                return;
            }
        }
        addAttribute(name, value.toString());
    }

    @Override
    public void endSection(String sectionEnd) {
        if (closed) {
            return;
        }
        // Finishing the pending start tag first makes the text land as content rather than inside
        // the tag; null or empty text prints nothing further.
        flushStartTag();
        if (sectionEnd != null && sectionEnd.length() > 0) {
            writer.print(Node.escapeHtml(sectionEnd));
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
        if (closed) {
            return;
        }
        flushStartTag();
        // A null or empty value is written through a one-argument format taking only the name,
        // rather than as an open and close pair.
        if (value == null || value.length() == 0) {
            writer.printf(strings[2], name);
            return;
        }
        // Otherwise the line is the open tag, the escaped value, a table string, the name and '>',
        // printed as one line and then cleared from the buffer.
        buffer.append('<').append(name).append('>');
        buffer.append(Node.escapeHtml(value));
        buffer.append(strings[6]).append(name).append('>');
        writer.println(buffer);
        buffer.delete(0, buffer.length());
    }

    public void element(String name, Object value) {
        if (closed) {
            return;
        }
        // formatValue turns the value into text using this writer's options before it goes through
        // writeString.
        writeString(name, formatValue(value, options));
    }

    private String formatValue(Object value, Workspace options) {
        // Null becomes an empty string, which writeString then treats as an empty element.
        if (value == null) {
            return "";
        } else if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Quantity) {
            Quantity quantity = (Quantity) value;
            // Unlike putTimestamp, any mode other than fast falls back to the double value, so a
            // Quantity here is never skipped.
            if (options.isFastMode()) {
                return quantity.toString();
            } else {
                return String.valueOf(quantity.getDoubleValue());
            }
        }
        return value.toString();
    }

    @Override
    public void endRecord() {
        String[] flags = Node.getFlags();
        if (closed) {
            return;
        }
        // A pending start tag is printed first, then endGroup closes open groups innermost first.
        flushStartTag();
        while (!openTags.empty()) {
            endGroup();
            if (flags != null) {
                break;
            }
        }
    }
}
