/*
 * Writes diagnostic text to a log that is opened on first use and shared by all callers through
 * static fields. Every public method calls ensureOpen first. ensureOpen builds a file name from
 * the current date, formatted with a table pattern, plus a table suffix, and places the file in a
 * directory read from a system property. If opening fails it falls back to standard error. On the
 * first open it writes a header of selected system properties, the edition title, the version
 * label and ClickDispatcher's label and version. Error entries print a description, a location,
 * class-tagged values and a stack trace cut short at a table prefix.
 */
package app.tree;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagnosticLog {
    private static PrintWriter logWriter;
    private static String logFileName;
    /**
     * The static block fills this table once, and every log line and property key below is looked
     * up by index here.
     */
    private static final String[] STRINGS;

    static {
        String[] table = new String[14];
        int count = unpack(table, 0, "", 12, 101);
        unpack(table, count, "", 2, 84);
        STRINGS = table;
    }

    // Decodes one packed block of the string table, returns the next free slot
    private static int unpack(String[] table, int start, String packed, int firstLength, int key) {
        int count = start;
        int length = firstLength;
        int pos = -1;
        // Each entry's length comes from the character that follows the previous entry, starting
        // with firstLength, and character j is XORed with key ^ mask(j).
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

    /**
     * The value repeats every seven characters, because the switch is on index % 7.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 99;
            case 1:
                return 59;
            case 2:
                return 47;
            case 3:
                return 97;
            case 4:
                return 26;
            case 5:
                return 72;
            default:
                return 97;
        }
    }

    private static void ensureOpen() {
        // Once a writer exists this returns at once, so the header below is written only on the
        // first call.
        if (logWriter != null) return;
        try {
            DateFormat fmt = new SimpleDateFormat(STRINGS[2]);
            logFileName = "" + fmt.format(new Date()) + STRINGS[4];
            String directory = System.getProperty(STRINGS[8]);
            File file = new File(directory, logFileName);
            // Autoflush is on, so each println reaches the file without an explicit flush.
            logWriter = new PrintWriter(Files.newOutputStream(file.toPath()), true);
        } catch (Exception e) {
            // Any failure in naming or opening the file, including a missing directory property,
            // sends all further output to standard error.
            logWriter = new PrintWriter(System.err);
        }
        logSystemProperty(STRINGS[13]);
        logSystemProperty(STRINGS[6]);
        logSystemProperty(STRINGS[9]);
        logSystemProperty(STRINGS[0]);
        logSystemProperty(STRINGS[11]);
        logWriter.println(EditionConfig.getModeTitle() + STRINGS[10] + VersionUtil.getDefaultLabel() + "");
        logWriter.println(ClickDispatcher.label() + " " + ClickDispatcher.version());
    }

    private static void logSystemProperty(String key) {
        // Prints the key, a table separator and the property's value, or an empty string when the
        // property is unset.
        logWriter.println(key + STRINGS[12] + System.getProperty(key, ""));
    }

    public static void log(String entry) {
        ensureOpen();
        logWriter.println(entry);
    }

    public static String getLogPath() {
        ensureOpen();
        // The result joins a table prefix with the name chosen in ensureOpen.
        return STRINGS[5] + logFileName;
    }

    public static void logError(Throwable e, String errorDescription) {
        logErrorDetails(e, errorDescription, null);
    }

    public static void logErrorDetails(Throwable e,
                                        String errorDescription,
                                        String location,
                                        Object... values) {
        ensureOpen();
        if (errorDescription != null) {
            logWriter.println(errorDescription);
        }
        if (location != null) {
            logWriter.println(location);
        }
        // logError passes no values, so this is an empty array there and the loop prints nothing.
        if (values != null) {
            Object[] others = values;
            for (Object value : others) {
                if (value == null) {
                    logWriter.println(STRINGS[3]);
                } else {
                    String className = value.getClass().getSimpleName();
                    logWriter.println(className + STRINGS[7] + value);
                }
            }
        }
        if (e != null) {
            // The trimmed trace is stored back on the throwable, so it stays shortened for any
            // later code that prints it.
            e.setStackTrace(trimStackTrace(e));
            e.printStackTrace(logWriter);
        }
    }


    /**
     * Keeps frames up to and including the first one whose class name starts with the table
     * prefix; a match at index 3 returns four frames, and with no match the full trace is
     * returned.
     */
    private static StackTraceElement[] trimStackTrace(Throwable e) {
        StackTraceElement[] original = e.getStackTrace();
        for (int i = 0; i < original.length; i++) {
            StackTraceElement element = original[i];
            if (element.getClassName().startsWith(STRINGS[1])) {
                StackTraceElement[] trimmed = new StackTraceElement[i + 1];
                System.arraycopy(original, 0, trimmed, 0, trimmed.length);
                return trimmed;
            }
        }
        return original;
    }
}
