package app.tree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Minimal CSV reader supporting quoted strings, doubled quotes (""),
 * separator characters inside quotes, and multi-line quoted fields.
 */
public class CsvReader {
    private BufferedReader reader;
    private String currentLine;
    private List<String> headers;
    private List<String> row;

    private char separator;

    /**
     * Pattern whose matches are replaced by a double quote in every logical line read.
     */
    private static final String QUOTE_SUBSTITUTE_PATTERN = decode("");

    /**
     * String table decoding.
     */
    private static String decode(String encoded) {
        int[] key = { 74, 125, 41, 34, 55, 30, 95 };
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            if (encoded.isEmpty()) return encoded;
            chars[i] = (char) (chars[i] ^ (2 ^ key[i % 7]));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public CsvReader(Reader reader, char defaultSeparator) {
        try {
            this.reader = new BufferedReader(reader);
            String line = readLogicalLine();
            if (line == null) return;
            separator = detectSeparator(line, defaultSeparator, ',', ';');
            headers = parseFields(line);
        } catch (IOException e) {
            LogWindow.logValue(LogLevel.ERROR, e);
        }
    }

    /**
     * Try each preferred separator: if the line ends with it, use it.
     * Otherwise count occurrences in the whole line and pick the most frequent.
     */
    private static char detectSeparator(String line, char... candidates) {
        char last = line.charAt(line.length() - 1);
        for (char c : candidates) {
            if (last == c) return c;
        }
        int[] counts = new int[candidates.length];
        for (char ch : line.toCharArray()) {
            for (int i = 0; i < candidates.length; i++) {
                if (ch == candidates[i]) counts[i]++;
            }
        }
        int max = maxOf(counts);
        for (int i = 0; i < candidates.length; i++) {
            if (counts[i] == max) return candidates[i];
        }
        return candidates[0];
    }

    private static int maxOf(int... values) {
        int max = values[0];
        for (int i = 1; i < values.length; i++) max = Math.max(max, values[i]);
        return max;
    }

    /**
     * Reads one logical CSV line, looping for additional physical lines
     * while an open (unmatched) double-quote is present.
     */
    private String readLogicalLine() throws IOException {
        String line = reader.readLine();
        if (line == null || line.length() == 0) return line;

        // keep reading additional physical lines until the quote balance is even.
        while (hasOpenQuote(line)) {
                String next = reader.readLine();
                if (next == null) break;
                line += next;
        }

        return line.replaceAll(QUOTE_SUBSTITUTE_PATTERN, "\"");
    }

    private boolean hasOpenQuote(String line) {
        int count = 0;
        for (char c : line.toCharArray()) {
            if (c == '"') count++;
        }
        return count % 2 == 1;
    }

    /** Advance to the next data row. Returns false at end of file. */
    public boolean advance() {
        try {
            do {
                currentLine = readLogicalLine();
                if (currentLine == null) return false;
            } while (currentLine.length() == 0);
            row = parseFields(currentLine);
            return true;
        } catch (IOException e) {
            LogWindow.logError(e);
            return false;
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /** Return the header for column index, or empty string if out of range. */
    public String getHeader(int index) {
        try {
            return headers.get(index);
        } catch (Exception e) {
            return "";
        }
    }

    /** Return field value at index, or empty string if out of range. */
    public String getValue(int index) {
        try {
            return row.get(index);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parse a CSV line respecting quoted fields, doubled quotes (""),
     * and separator characters inside quotes.
     */
    private List<String> parseFields(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0; i < line.toCharArray().length; i++) {
            char c = line.toCharArray()[i];
            if (!inQuotes && c == separator) {
                fields.add(field.toString());
                field.setLength(0);
                continue;
            }
            if (c == '"') {
                char next = i + 1 >= line.length() ? '"' : line.toCharArray()[i + 1];
                if (next == '"') {
                    field.append(c);
                    i++;
                } else {
                    inQuotes = !inQuotes;
                }
                continue;
            }
            field.append(c);
        }
        if (field.length() > 0) {
            fields.add(field.toString());
        }
        return fields;
    }
}
