/*
 * Builds a static, process-wide index from a key string to a list of LookupEntry records read from
 * a comma-separated file. loadFile opens the file through EncryptedFile and hands a CsvReader to
 * readEntries. readEntries finds each field's column by matching header names against columnNames,
 * then turns each accepted row into an entry. Every load appends to the same map, which nothing
 * here clears, so getEntries sees the union of all files read so far.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryTable {
    /**
     * Shared by every load. Each key keeps its entries in file row order, and a repeated key
     * appends to its list rather than replacing it.
     */
    private static final Map<String, List<LookupEntry>> entriesByKey;
    /**
     * Filled by the static block; readEntries uses indexes 4, 3, 2, 1 and 0 to find the key,
     * sheet, row-key, level and numeric columns.
     */
    private static final String[] columnNames;

    static {
        String[] runtimeStrings = new String[5];
        int idx = 0;
        String encoded = "";
        int len = encoded.length();
        int chunkLength = 6;
        int pos = -1;
        int key = 8;
        boolean lastPart = false;

        // Decodes the string table, stored as two parts of length-prefixed, XOR-masked chunks
        while (true) {
            if (encoded.isEmpty()) break;
            pos++;
            // pos first steps past the length character (or from -1 to 0), so the chunk is the
            // chunkLength characters that follow.
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int relPos = 0;

            do {
                int xorKey;

                switch (relPos % 7) {
                    case 0:
                        xorKey = 89;
                        break;
                    case 1:
                        xorKey = 122;
                        break;
                    case 2:
                        xorKey = 42;
                        break;
                    case 3:
                        xorKey = 68;
                        break;
                    case 4:
                        xorKey = 121;
                        break;
                    case 5:
                        xorKey = 40;
                        break;
                    default:
                        xorKey = 42;
                        break;
                }

                // The mask mixes the part's key with a value cycling over seven offsets, so equal
                // characters at different offsets are masked differently.
                chars[relPos] = (char) (chars[relPos] ^ (key ^ xorKey));
                relPos++;
            } while (relPos < chars.length);

            runtimeStrings[idx++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < len) {
                // The character right after a chunk gives the length of the next chunk in the same
                // part.
                chunkLength = encoded.charAt(pos);
                continue;
            }

            if (lastPart)
                break;

            // After the first part the loop restarts on the second part with its own start length
            // and key, and lastPart makes that part the final one.
            encoded = "";
            len = encoded.length();
            chunkLength = 3;
            pos = -1;
            key = 33;
            lastPart = true;
        }

        columnNames = runtimeStrings;
        entriesByKey = new HashMap<>();
    }

    /**
     * Failures to open the file, including corrupt content and cancellation, are rethrown
     * unchecked. Errors during parsing are only logged, so rows added before the error stay in the
     * map.
     */
    public static void loadFile(File file, GraphicsConfiguration gc) {
        int mask = AbstractItem.getFlagMask();
        EncryptedFile efile = new EncryptedFile(file);
        InputStream in;
        try {
            in = efile.openInputStream(gc);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (CorruptException e) {
            throw new RuntimeException(e);
        } catch (CancelledException e) {
            throw new RuntimeException(e);
        }

        // try-with-resources closes the reader, and with it the opened stream, whether or not
        // parsing succeeds; InputStreamReader uses the platform default charset.
        try (Reader reader = new InputStreamReader(in)) {
            readEntries(new CsvReader(reader, ','));
        } catch (Exception e) {
            AppLog.wrap(e);
        }
    }

    /**
     * Returns the live list stored for the key, or null when no loaded row carried that key.
     */
    public static List<LookupEntry> getEntries(String key) {
        return entriesByKey.get(key);
    }

    /**
     * The first advance() reads the header row, and columns are then located by case-insensitive
     * name. After that, each advance() reads one data row, and the method returns once advance()
     * reports no further row.
     */
    public static void readEntries(CsvReader reader) {
        int idxKey = -1;
        int idxSheet = -1;
        int flags = AbstractItem.getFlag();
        int idxIdx = -1;
        int idxLevel = -1;
        int idxEntity = -1;

        reader.advance();

        boolean headersOk = false;
        boolean rowPending;
        int i = 1;

        // TreeNode5 0 is skipped; the remaining headers give the column of each field
        while (true) {
            if (i >= reader.getHeaderCount()) {
                rowPending = false;
                break;
            }

            String header = reader.getHeader(i);

            // headersOk is reused below as the row-available flag; here it records whether this
            // header names the key column.
            headersOk = header.equalsIgnoreCase(columnNames[4]);
            // With flags at zero the scan stops at the first header and rows start at once without
            // a further advance(). A row is then processed only if that first header matched the
            // key column.
            if (flags == 0) {
                rowPending = true;
                break;
            }

            if (headersOk)
                idxKey = i;
            else if (header.equalsIgnoreCase(columnNames[3]))
                idxSheet = i;
            else if (header.equalsIgnoreCase(columnNames[2]))
                idxIdx = i;
            else if (header.equalsIgnoreCase(columnNames[1]))
                idxLevel = i;
            else if (header.equalsIgnoreCase(columnNames[0]))
                idxEntity = i;

            i++;
        }

        // Alternates between fetching a row (else branch) and processing it; headersOk now holds
        // advance()'s result, so false ends the method.
        while (true) {
            if (rowPending) {
                if (!headersOk)
                    return;

                try {
                    // With nonzero flags a row is kept only if its first column is empty, its key
                    // is non-empty and its row key is non-empty; other rows are skipped without
                    // logging.
                    if (reader.getValue(0).isEmpty() || flags == 0) {
                        String entityKey = reader.getValue(idxKey);

                        if (!entityKey.isEmpty() || flags == 0) {
                            String sheetName = reader.getValue(idxSheet);
                            String rowKey = reader.getValue(idxIdx);

                            if (!rowKey.isEmpty() || flags == 0) {
                                String levelText = reader.getValue(idxLevel);
                                // Only the first character is used, lowercased here and uppercased
                                // again by LookupEntry: "Female" gives 'f' then 'F', and an empty
                                // value gives 'm' then 'M'.
                                char level = levelText.isEmpty() ? 'm' : Character.toLowerCase(levelText.charAt(0));
                                // A non-numeric value throws NumberFormatException, which the
                                // catch below logs, dropping only this row.
                                int genderFlag = Integer.parseInt(reader.getValue(idxEntity));

                                LookupEntry lookupEntry = new LookupEntry(sheetName, rowKey, level, genderFlag);
                                List<LookupEntry> list = entriesByKey.get(entityKey);

                                if (list == null) {
                                    list = new ArrayList<>();
                                    entriesByKey.put(entityKey, list);
                                }

                                list.add(lookupEntry);
                            }
                        }
                    }
                } catch (Exception e) {
                    // The error is logged and reading moves to the next row, except when flags is
                    // zero, where the first failure ends reading.
                    AppLog.wrap(e);
                    if (flags == 0)
                        return;
                }

                rowPending = false;
            } else {
                headersOk = reader.advance();
                rowPending = true;
            }
        }
    }
}
