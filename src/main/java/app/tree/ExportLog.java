/*
 * Writes timestamped text lines to a log file that the user picks on first use. The first call to
 * logLine shows a save dialog seeded with a dated file name and opens an auto-flushing writer on
 * the chosen file. Later calls reuse that writer. If the user cancels or any step fails,
 * logDeclined is set, and every later call returns at once. The writer and the declined flag are
 * static, so one file and one decision serve all callers for the life of the class.
 */
package app.tree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;

public class ExportLog {
    /**
     * Formats the per-line timestamp and is built once, from table entry 1, when the class loads.
     */
    private static final DateFormat timestampFormat;
    /**
     * Stays null until the first logLine call that the user accepts. After that, every line goes
     * to this same writer.
     */
    private static PrintWriter logWriter;
    /**
     * Has three states: null means the user has not yet been asked, true means logging is off for
     * good, and false is never assigned.
     */
    private static Boolean logDeclined;
    private static final String[] STRINGS;

    static {
        // The string table is kept in two packed, XOR-masked blocks; each entry is preceded by its length.
        String[] table = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int entryLength = 10;
        int pos = -1;
        int key = 88;
        boolean lastBlock = false;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Entries are stored in the order they are decoded, so every STRINGS index used below
            // depends on this order.
            table[count++] = new String(chars).intern();
            pos += entryLength;
            if (pos < packedLength) {
                entryLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            entryLength = 9;
            pos = -1;
            key = 123;
            lastBlock = true;
        }
        STRINGS = table;
        timestampFormat = new SimpleDateFormat(STRINGS[1]);
    }

    static void beginSession() {
    }

    /**
     * Appends one line in the format from table entry 3, with the current time and s as its two
     * arguments. On the first call it first asks the user where to write.
     */
    static void logLine(String s) {
        // Once the user has refused, or a failure has occurred, the method returns here without
        // showing the dialog again.
        if (logDeclined != null && logDeclined.booleanValue()) {
            return;
        }
        try {
            if (logWriter == null) {
                // The suggested file name is built by inserting the current date, formatted with
                // pattern entry 4, into template entry 0.
                DateFormat format = new SimpleDateFormat(STRINGS[4]);
                String pathname = String.format(STRINGS[0], format.format(new Date()));
                File file = new File(pathname);
                JFileChooser fc = new JFileChooser();
                fc.setDialogTitle(EditionConfig.getModeTitle());
                fc.setSelectedFile(file);
                // JFileChooser returns 0 only for approval, so cancelling, closing the dialog or
                // an error all turn logging off.
                if (fc.showSaveDialog(WindowStack.currentWindow(null)) != 0) {
                    logDeclined = true;
                    return;
                }
                File writeTo = fc.getSelectedFile();
                LogWindow.logLine(LogLevel.INFO, writeTo.getAbsolutePath());
                FileOutputStream fos = new FileOutputStream(writeTo);
                // The true argument makes println, printf and format flush after each call, so
                // every line reaches the file without an explicit flush.
                logWriter = new PrintWriter(fos, true);
            }
            logWriter.printf(STRINGS[3], timestampFormat.format(new Date()), s);
        } catch (Exception ex) {
            ErrorDialogs.reportError(STRINGS[2], ex);
            logDeclined = true;
        }
    }

    static void endSession() {
    }
}
