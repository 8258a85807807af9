/*
 * Reads a project file into a list of ProjectEntry objects. load resolves a relative path against
 * the default directory and returns quietly if the file is missing. It then parses the file with
 * HtmlParser and visits each matching child element of each matching group. buildEntry resolves
 * each element's path against the project file's directory, reads it as a pair file, fills in a
 * description when it is blank and checks both header names against the reader. A failure there is
 * logged and skips only that entry. Entries build up across load calls until clear is called.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectLoader {
    /**
     * Starts at the default directory and is replaced by the project file's parent on each load
     * that finds its file.
     */
    private File baseDir = Messages.defaultDir();
    private final List<ProjectEntry> entries;
    /**
     * Filled once by the static block; element names, format patterns and log separators are
     * looked up here by index.
     */
    private static final String[] STRINGS;

    static {
        String[] table = new String[10];
        int count = unpack(table, 0, "", 4, 117);
        unpack(table, count, "", 2, 69);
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

    /**
     * The XOR key for character j repeats every seven characters.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 2;
            case 1:
                return 122;
            case 2:
                return 32;
            case 3:
                return 90;
            case 4:
                return 16;
            case 5:
                return 6;
            default:
                return 54;
        }
    }

    public ProjectLoader() {
        this.entries = new ArrayList<>();
    }

    public void load(String filePath) {
        File projectFile = new File(filePath);
        // Relative paths resolve against Messages.defaultDir, not the process working directory.
        if (!projectFile.isAbsolute()) {
            File dir = Messages.defaultDir();
            projectFile = new File(dir, filePath);
        }
        if (!projectFile.exists())
            return;
        try {
            // Set before parsing so that buildEntry resolves relative pair-file paths against the
            // project's own folder.
            baseDir = projectFile.getParentFile();
            Node doc = HtmlParser.parse(projectFile);
            for (Node group : doc.childElementsByName(STRINGS[6])) {
                for (Node element : group.childElementsByName(STRINGS[2])) {
                    ProjectEntry entry = buildEntry(baseDir, element);
                    if (entry != null)
                        entries.add(entry);
                }
            }
        } catch (IOException | ParseException2 e) {
            AppLog.wrap(e);
        }
    }

    private static ProjectEntry buildEntry(File baseDir, Node viewElement) {
        try {
            String descRaw = viewElement
                    .firstElementByName(STRINGS[0])
                    .outerHtml();
            String pathRaw = viewElement
                    .firstElementByName(STRINGS[3])
                    .outerHtml();

            File labelDetails = new File(pathRaw);
            if (!labelDetails.isAbsolute()) {
                labelDetails = new File(baseDir, pathRaw);
            }

            // A missing pair file is logged with its canonical path and the entry is skipped, so
            // the load continues with the next element.
            if (!labelDetails.exists()) {
                LogWindow.logLine(LogLevel.ERROR, labelDetails.getCanonicalPath());
                return null;
            }

            PairFileReader pairFileReader = PairFileReader.readFile(labelDetails);
            if (pairFileReader == null) {
                LogWindow.logLine(LogLevel.ERROR, labelDetails.getCanonicalPath());
                return null;
            }

            // A blank description falls back to a format that combines the reader's target and
            // source.
            if (descRaw == null || descRaw.isEmpty()) {
                descRaw = String.format(STRINGS[5], pairFileReader.getTarget(), pairFileReader.getSource());
            }
            String headerLeftRaw = viewElement
                    .firstElementByName(STRINGS[9])
                    .outerHtml();
            String headerRightRaw = viewElement
                    .firstElementByName(STRINGS[1])
                    .outerHtml();

            // Identical left and right headers reject the entry without logging anything.
            if (headerLeftRaw.equals(headerRightRaw)) {
                return null;
            }

            // This second fallback applies only if the description is still empty after the first
            // one.
            if (descRaw == null || descRaw.isEmpty()) {
                descRaw = String.format(STRINGS[7], headerLeftRaw, headerRightRaw);
            }

            // check labels
            if (!pairFileReader.matchesName(headerLeftRaw)) {
                // The log line names the pair-file path, then a separator, then the header that
                // the reader did not accept.
                LogWindow.logLine(LogLevel.ERROR, pathRaw + STRINGS[8] + headerLeftRaw);
                return null;
            }
            if (!pairFileReader.matchesName(headerRightRaw)) {
                LogWindow.logLine(LogLevel.ERROR, pathRaw + STRINGS[4] + headerRightRaw);
                return null;
            }

            ProjectEntry entry = new ProjectEntry(pairFileReader, descRaw);
            entry.setLeftValue(headerLeftRaw);
            entry.setRightValue(headerRightRaw);
            return entry;
        } catch (Exception e) {
            AppLog.wrap(e);
        }
        return null;
    }

    public void clear() {
        // Only the entry list is emptied; baseDir keeps the folder of the last project loaded.
        entries.clear();
    }
}
