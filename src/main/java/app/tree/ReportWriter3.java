/*
 * Collects values from the ChainedWriter calls into in-memory rows and prints them as one table
 * when reset is called. Each write call appends one cell to the current row, and close ends that
 * row and starts a new one. beginArray adds an empty-string cell, while endArray, writeName and
 * flush do nothing. reset prints header lines that include the widest row's cell count and the
 * number of rows, then each row's cells tagged by type, then closing lines. The constructor picks
 * a locale from a message code of the form language_COUNTRY and falls back to LocaleStrings if
 * that code cannot be split.
 */
package app.tree;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportWriter3 implements ChainedWriter {
    private final PrintWriter writer;
    private final Workspace options;
    private final StringBuilder buffer;
    /**
     * Holds the row being filled; close moves it into rows and replaces it with a new list.
     */
    private List<Object> currentRow = new ArrayList<>();
    /**
     * Completed rows in close order; reset reads them to print the table.
     */
    private final List<List<Object>> rows = new ArrayList<>();
    private boolean rowOpen = false; // not used
    private Locale locale;
    private static final String[] STRINGS;

    static {
        String[] table = new String[20];
        int count = unpack(table, 0, "", 3, 34);
        unpack(table, count, "", 2, 30);
        STRINGS = table;
    }

    // Decodes one packed block of the string table, returns the next free slot
    private static int unpack(String[] table, int start, String packed, int firstLength, int key) {
        int count = start;
        int length = firstLength;
        int pos = -1;
        while (true) {
            if (packed.isEmpty()) return count;
            pos++;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 113;
            case 1:
                return 92;
            case 2:
                return 8;
            case 3:
                return 86;
            case 4:
                return 104;
            case 5:
                return 35;
            default:
                return 112;
        }
    }

    public ReportWriter3(PrintWriter writer, Workspace options) {
        this.writer = writer;
        this.options = options;
        this.buffer = new StringBuilder();
        Locale loc;
        try {
            String code = Messages.get(STRINGS[5]);
            // A code such as en_US gives language en and country US; with no underscore, indexOf
            // returns -1, substring throws and the catch uses the fallback locale.
            int separator = code.indexOf('_');
            loc = new Locale(code.substring(0, separator), code.substring(separator + 1));
        } catch (Exception e) {
            loc = LocaleStrings.getLocale();
        }
        locale = loc;
        AppLog.printPair(STRINGS[3], locale);
    }

    @Override public ChainedWriter beginArray() {
        currentRow.add("");
        return this;
    }

    @Override public ChainedWriter writeInt(int v) {
        currentRow.add(Integer.valueOf(v));
        return this;
    }

    @Override public ChainedWriter writeDouble(double d) {
        Object value;
        // Both 0.0 and -0.0 compare equal to 0.0, so either is stored as Integer 0 and reset
        // prints it as a number.
        if (d == 0.0) {
            value = Integer.valueOf(0); // default value for zero
        } else {
            value = Double.valueOf(d);
        }
        currentRow.add(value);
        return this;
    }

    @Override public ChainedWriter writeString(String s) {
        currentRow.add(s);
        return this;
    }

    /**
     * Builds a quoted cell from depth copies of a table prefix and the value with its quotes
     * doubled; for example, depth 2 and a"b give a quote, the prefix twice, a""b and a closing
     * quote.
     */
    @Override public ChainedWriter writeIndexedString(int depth, String value) {
        buffer.setLength(0);
        buffer.append('"');
        for (int i = 0; i < depth; i++) {
            buffer.append(STRINGS[10]);
        }
        if (value != null && !value.isEmpty()) {
            appendEscaped(value);
        }
        buffer.append('"');
        currentRow.add(buffer.toString());
        return this;
    }

    @Override public ChainedWriter writeObject(Object value) {
        if (value == null) return writeString("");
        if (value instanceof String) return writeString((String) value);
        if (value instanceof Quantity) {
            Quantity jq = (Quantity) value;
            // In fast mode the Quantity's toString is used; otherwise its getDoubleValue result is
            // stored as the string cell.
            if (options.isFastMode()) return writeString(jq.toString());
            return writeString(jq.getDoubleValue());
        }
        if (value instanceof Rank) {
            return writeString(((RankBase) value).toString());
        }
        return writeString(value.toString());
    }

    @Override public ChainedWriter endArray() { return this; }
    @Override public ChainedWriter writeName(String key) { return this; }
    @Override public ChainedWriter flush() { return this; }
    /**
     * Adds the current row even if it is empty, so each close call yields exactly one row in the
     * table.
     */
    @Override public void close() {
        rows.add(currentRow);
        currentRow = new ArrayList<>();
    }

    @Override
    public void reset() {
        // Compute max column count across all rows
        int maxCols = 0;
        // Rows can differ in length, and the header reports the longest one.
        for (List<Object> row : rows) {
            maxCols = Math.max(maxCols, row.size());
        }
        writer.println(STRINGS[9]);
        writer.println(STRINGS[2]);
        writer.println(STRINGS[17]);
        writer.println(STRINGS[14]);
        writer.println(STRINGS[18] + maxCols);
        writer.println("");

        writer.println(STRINGS[8]);
        writer.println(STRINGS[16] + rows.size());
        writer.println("");
        writer.println(STRINGS[1]);
        writer.println(STRINGS[0]);
        writer.println("");

        // Write each row
        for (List<Object> row : rows) {
            writer.println(STRINGS[7]);
            writer.println(STRINGS[13]);
            for (Object cell : row) {
                // Each cell is printed according to its type; a null cell, as from
                // writeString(null), matches no branch and prints nothing.
                boolean isString = cell instanceof String;
                if (isString) {
                    writer.println(STRINGS[11]);
                    // Strings from writeIndexedString are printed with their surrounding quotes
                    // and doubled inner quotes.
                    writer.println("" + cell.toString() + "");
                }
                if (cell instanceof Number) {
                    Number number = (Number) cell;
                    // Number.toString is used here, so the chosen locale does not affect how
                    // numbers are printed.
                    writer.println(STRINGS[16] + number);
                    writer.println("");
                }
                if (cell instanceof Boolean) {
                    boolean validity = ((Boolean) cell).booleanValue();
                    writer.println(STRINGS[15]);
                    writer.println(validity ? STRINGS[4] : STRINGS[19]);
                }
            }
        }

        writer.println(STRINGS[6]);
        writer.println(STRINGS[12]);
    }

    // ===== PRIVATE HELPERS =====

    private void appendEscaped(String s) {
        // double all quotes
        if (s == null) return;
        if (s.isEmpty()) return;
        // Without any quote, the string is appended unchanged and the per-character loop is
        // skipped.
        if (s.indexOf('"') < 0) {
            buffer.append(s);
            return;
        }
        // escape all quotes
        for (char c : s.toCharArray()) {
            if (c == '"') {
                buffer.append('"').append('"');
            } else {
                buffer.append(c);
            }
        }
    }

    /**
     * Returns the PrintWriter passed to the constructor, the same one reset prints to.
     */
    public Writer getWriter() { return writer; }
}
