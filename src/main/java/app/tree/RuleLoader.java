/*
 * Reads line-based rule files into static lookup maps and element groups. loadFile opens one file
 * as UTF-8 and feeds each line to parseLine, together with a fresh LoadState that holds the line
 * counter, the mode and the current header pair. parseLine strips trailing comments, switches mode
 * on two section-header lines and sends every other line to parseMapping in mode 0 or to
 * parseEntry in mode 1. Mapping lines fill forward and reverse through addMapping, while entry
 * lines add child nodes to named groups on Element. The maps and lastName are static, so they
 * build up across every file loaded and nothing here clears them.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleLoader {
    /**
     * Built first during class initialisation; parseLine and parseMapping read the comment marker,
     * section headers, separator, operators and error format from it by fixed index.
     */
    private static final String[] strings = decodeStrings();
    /**
     * Keyed by the header's left side, then its right side, then the name, and each leaf list
     * collects versions; duplicates are kept because addMapping always appends.
     */
    private static final Map<String, Map<String, Map<String, List<String>>>> forward = new HashMap<>();
    private static final Map<String, Map<String, Map<String, List<String>>>> reverse = new HashMap<>();
    /**
     * Shared across lines and files: a mapping line with an empty name reuses the previous name,
     * and it is updated even when that line's version turns out empty.
     */
    private static String lastName;

    // The string table is stored as packed, XOR-masked segments.
    private static String[] decodeStrings() {
        // Nine slots: if the two unpack runs produce a tenth segment, the write throws
        // ArrayIndexOutOfBoundsException during class initialisation.
        String[] table = new String[9];
        int count = unpack("", 3, 82, table, 0);
        // Continues at the index the first run returned, with its own first length and key.
        unpack("", 2, 69, table, count);
        return table;
    }

    // Each segment after the first is prefixed by one char holding its length.
    private static int unpack(String packed, int length, int key, String[] table, int count) {
        int pos = 0;
        while (true) {
            // An empty input adds nothing and hands count back unchanged.
            if (packed.isEmpty()) return count;
            table[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            // Stops when the position reaches the end; a length char that points past the end
            // makes the next substring throw.
            if (pos >= packed.length()) {
                return count;
            }
            // The char's numeric value is used directly as the next segment's length.
            length = packed.charAt(pos++);
        }
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int i = 0;
        do {
            // Checked inside the loop because a do-while runs its body once even for an empty
            // segment, where chars[0] would fail.
            if (segment.isEmpty()) return segment;
            int mask;
            // The mask cycles with period seven, so position 8 uses the same mask as position 1
            // (41).
            switch (i % 7) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 100;
                    break;
                default:
                    mask = 57;
                    break;
            }
            // XOR with key ^ mask is its own inverse, so applying the same step twice gives back
            // the original char.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        // Interned so that equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public static void loadFile(File file) {
        String[] sharedStrings = Node2.getSharedStrings();
        // try-with-resources closes the reader even when reading fails; any exception, including a
        // missing file, is swallowed silently and keeps whatever lines were already applied.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            LoadState state = new LoadState(file);
            state.mode = 0;
            do {
                // Incremented before the read, so the first line is 1, matching the number in
                // parseLine's error message.
                state.lineNumber++;
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                parseLine(state, line);
            } while (sharedStrings == null);
        } catch (final Exception ignored) {
        }
    }

    private static void parseLine(LoadState state, String line) {
        try {
            if (line.isEmpty()) return;
            int cmt = line.indexOf(strings[3]);
            // Everything from the comment marker on is dropped, but trim runs only on this path,
            // so a line without a marker keeps its surrounding spaces and may then fail the header
            // comparisons.
            if (cmt >= 0) line = line.substring(0, cmt).trim();
            if (line.isEmpty()) return;
            // Header lines compare case-insensitively and only switch the mode; they are never
            // parsed as data.
            if (line.equalsIgnoreCase(strings[6])) {
                state.mode = 0;
                return;
            }
            if (line.equalsIgnoreCase(strings[2])) {
                state.mode = 1;
                return;
            }
            switch (state.mode) {
                case 0:
                    parseMapping(state, line);
                    return;
                case 1:
                    parseEntry(line);
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            // Any exception from either parser ends up here: one error per bad line is logged with
            // the file name, line number and text, and loading goes on with the next line.
            LogWindow.logLine(LogLevel.ERROR, String.format(strings[8], state.file.getName(), state.lineNumber, line));
        }
    }

    private static void parseMapping(LoadState state, String line) throws Exception {
        // A separator after position 0 marks a header line that sets the current key/value pair;
        // the value starts three chars past the separator's index.
        int dash = line.indexOf(strings[4]);
        if (dash > 0) {
            state.key = line.substring(0, dash).trim();
            state.value = line.substring(dash + 3).trim();
            return;
        }
        // Data lines before the first header are skipped.
        if (state.key == null || state.value == null) return;
        // Operators are tried in a fixed order and the first one present wins, even when a later
        // one occurs earlier in the line.
        int idx = line.indexOf(strings[0]);
        String op = strings[0];
        if (idx < 0) { idx = line.indexOf(strings[7]); op = strings[7]; }
        if (idx < 0) { idx = line.indexOf(strings[1]); op = strings[1]; }
        // Thrown only to reach parseLine's error log for this line.
        if (idx < 0) throw new Exception();
        String name = line.substring(0, idx).trim();
        // With no earlier name, lastName is null and the isEmpty check below throws, which
        // parseLine logs as an error.
        if (name.isEmpty()) name = lastName;
        lastName = name;
        String ver = line.substring(idx + op.length()).trim();
        if (name.isEmpty() || ver.isEmpty()) return;
        // Recorded both ways: with header A/B and line "n op v", forward gets A→B→n→[v] and
        // B→A→v→[n], and reverse gets the same two entries, because each addMapping call writes
        // both maps.
        addMapping(state.key, name, state.value, ver);
        addMapping(state.value, ver, state.key, name);
    }

    private static void parseEntry(String line) {
        // Expects at least three space-separated parts with the keyword second; with fewer parts,
        // get throws and parseLine logs the line.
        java.util.List<String> parts = Splitter.split(line, ' ');
        if (!parts.get(1).equalsIgnoreCase(strings[5])) return;
        String groupName = parts.get(0);
        String spec = parts.get(2);
        // The spec needs a colon between element name and child name; without one, substring(0,
        // -1) throws.
        int colon = spec.indexOf(':');
        String elemName = spec.substring(0, colon);
        String childName = spec.substring(colon + 1);
        Element element = Element.getOrAdd(elemName);
        Node2 child = element.getOrCreateChild(childName);
        Map<String, java.util.List<Node2>> groups = element.getGroups();
        java.util.List<Node2> group = groups.get(groupName);
        // A group list is created on first use; a repeated line appends the child again.
        if (group == null) {
            group = new java.util.ArrayList<>();
            groups.put(groupName, group);
        }
        group.add(child);
    }

    /**
     * Argument order matters: forward is keyed k1, k3, k2 and collects k4, while reverse is keyed
     * k3, k1, k4 and collects k2.
     */
    private static void addMapping(String k1, String k2, String k3, String k4) {
        Map<String, Map<String, java.util.List<String>>> inner = forward.get(k1);
        if (inner == null) {
            inner = new HashMap<>();
            forward.put(k1, inner);
        }
        Map<String, java.util.List<String>> mid = inner.get(k3);
        if (mid == null) {
            mid = new HashMap<>();
            inner.put(k3, mid);
        }
        java.util.List<String> list = mid.get(k2);
        if (list == null) {
            list = new java.util.ArrayList<>();
            mid.put(k2, list);
        }
        list.add(k4);
        inner = reverse.get(k3);
        if (inner == null) {
            inner = new HashMap<>();
            reverse.put(k3, inner);
        }
        mid = inner.get(k1);
        if (mid == null) {
            mid = new HashMap<>();
            inner.put(k1, mid);
        }
        list = mid.get(k4);
        if (list == null) {
            list = new java.util.ArrayList<>();
            mid.put(k4, list);
        }
        list.add(k2);
    }
}
