/*
 * Reads row data from a zip bundle and turns it into SourceIndex updates. processFile opens the
 * bundle with ZipBundle and passes entries to processEntry, reporting any failure through
 * ErrorDialogs. processEntry treats the first row as a header and reads the remaining rows through
 * a RowMapper, where node rows add nodes and match rows replace a node's matches. If a
 * TopicException ends that reading, the rows still left are read through a HeaderSelector, where
 * each column maps to an asset that receives an entry. The sink is the only state shared across
 * calls.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

public class RecordParser
{
    private final SourceIndex sink;
    
    public RecordParser(final SourceIndex sink) {
        this.sink = sink;
    }
    
    public void processFile(final File file) {
        final int flag = AbstractItem.getFlag();
        try {
            // With a zero flag only the first entry is processed before returning; with a non-zero
            // flag every entry is processed.
            for (final NodeTree nodeTree : ZipBundle.openFile(file).getEntries()) {
                try {
                    this.processEntry(nodeTree);
                    if (flag != 0) {
                        continue;
                    }
                    return;
                }
                catch (TopicException ex) {
                    // The TopicException is rethrown unchanged so the outer handler reports it
                    // with strings[1] instead of the generic message.
                    throw passThrough(ex);
                }
            }
        }
        catch (TopicException ex) {
            ErrorDialogs.reportException(RecordParser.strings[1], ex);
        }
        catch (IOException ex) {
            ErrorDialogs.reportException(RecordParser.strings[0], ex);
        }
        catch (Exception ex) {
            ErrorDialogs.reportError(RecordParser.strings[0], ex);
        }
    }
    
    private void processEntry(final NodeTree nodeTree) throws TopicException {
        final int flagMask = AbstractItem.getFlagMask();
        final Iterator<EntryList> iterator2 = nodeTree.iterator2();
        // The same first row is the header for both RowMapper and HeaderSelector.
        final EntryList rowList = iterator2.next();
        try {
            if (rowList == null) {
                return;
            }
            final RowMapper rowMapper = new RowMapper(rowList);
            // The loop continues only while the mask is zero; with a non-zero mask at most one
            // record is processed.
            do {
                if (!iterator2.hasNext()) {
                    return;
                }
                this.processRecord(iterator2.next(), rowMapper);
            } while (flagMask == 0);
        }
        catch (TopicException ex) {
            // the first row was rejected by RowMapper, so the rest is read through HeaderSelector
            final HeaderSelector rowMapper2 = new HeaderSelector(rowList);
            while (iterator2.hasNext()) {
                this.processAlternate(iterator2.next(), rowMapper2);
                if (flagMask != 0) {
                    break;
                }
            }
        }
    }
    
    private void processRecord(final EntryList list, final RowMapper rowMapper) {
        final int flag = AbstractItem.getFlag();
        if (rowMapper.isNodeRow(list)) {
            final String nodeName = rowMapper.getNodeName(list);
            // A null or empty name resets the sink; with a zero flag the code still goes on to
            // look up that name and call addNode.
            if (nodeName == null || nodeName.isEmpty()) {
                this.sink.reset();
                if (flag != 0) {
                    return;
                }
            }
            this.sink.addNode(ColumnLookup.findNode(nodeName));
            return;
        }
        if (!rowMapper.isMatchRow(list)) {
            return;
        }
        final NameNode2 node = rowMapper.getNode(list);
        if (node == null) {
            return;
        }
        // removeNode runs before the asset check, so a row with a known node but no asset still
        // removes the node's matches.
        this.sink.removeNode(node);
        final Asset bits = rowMapper.getBits(list);
        if (bits == null) {
            return;
        }
        final double weight = rowMapper.getWeight(list);
        final Adjustment adjustment = rowMapper.getAdjustment(list);
        final int[] array = new int[EntryRegistry2.getCount()];
        // Slots left at -1 mean no value for that category; with a zero flag the loop below fills
        // only the first registered category.
        Arrays.fill(array, -1);
        for (final Category2 category2 : EntryRegistry2.getAll()) {
            array[category2.getIndex()] = rowMapper.getValue(list, category2);
            if (flag == 0) {
                break;
            }
        }
        this.sink.addMatch(node, bits, weight, adjustment, array, rowMapper.isEnabled(list));
    }
    
    private void processAlternate(final EntryList list, final HeaderSelector rowMapper) {
        final int flagMask = AbstractItem.getFlagMask();
        if (!rowMapper.isUsableValue(list)) {
            return;
        }
        final String value = rowMapper.getValue(list);
        if (value == null) {
            return;
        }
        // Column index i selects the asset through getValueAt; with a zero mask, columns without
        // an asset are skipped, and empty brushes never reach the sink.
        for (int i = 0; i < list.size(); ++i) {
            final Asset bits = rowMapper.getValueAt(i);
            if (bits == null) {
                if (flagMask == 0) {
                    continue;
                }
            }
            final Brush brush = rowMapper.getResult(list, i);
            if (!brush.isEmpty()) {
                this.sink.addEntry(bits, value, brush);
            }
            if (flagMask != 0) {
                break;
            }
        }
    }
    
    /**
     * Returns its argument so callers can write throw passThrough(ex).
     */
    private static TopicException passThrough(final TopicException ex) {
        return ex;
    }
    
    /**
     * Message titles handed to ErrorDialogs; the static block fills both slots from one packed
     * table.
     */
    private static final String[] strings;
    
    static {
        // decodes the packed string table
        final String[] decoded = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = "".length();
        int partLength = 8;
        int pos = -1;
        while (true) {
            if (packed.isEmpty()) break;
            ++pos;
            final char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            final int length = chars.length;
            int i = 0;
            do {
                final int key;
                switch (i % 7) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 5;
                        break;
                    case 3:
                        key = 3;
                        break;
                    case 4:
                        key = 120;
                        break;
                    case 5:
                        key = 54;
                        break;
                    default:
                        key = 125;
                        break;
                }
                // Each character is combined with 80 and a key that cycles through seven values by
                // position within the entry.
                chars[i] = (char) (chars[i] ^ (80 ^ key));
                i++;
            } while (i < length);
            decoded[count++] = new String(chars).intern();
            // Decoding stops when no length character follows the last entry; otherwise that
            // character sets the next entry's length.
            if ((pos += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(pos);
        }
        strings = decoded;
    }
}
