/*
 * Compares recorded and current values for the entries of a rule column and shows the differences
 * in a table. cellValues maps each column to a StringPair per entry: first holds a recorded value
 * and second an optional score text. models maps each column to its evaluator. updateCell writes a
 * score's text into a pair. buildTable reads the pairs, recomputes each entry's current formatted
 * result through the resolver, and lists only the rows that differ or carry a score.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class ValueRecorder {
    private TreeNode4 resolver;
    private Map<TreeNode5, ColumnBinding> models;
    private Map<TreeNode5, Map<Node2, StringPair>> cellValues;

    /**
     * Items without a delegate are ignored. A missing pair is logged with the delegate. Any
     * exception, including from a column with no map, is passed to AppLog.wrap instead of being
     * thrown.
     */
    public void updateCell(TreeItem item, TreeNode5 selectedColumn, Score score) {
        try {
            GroupNode2 group = item.getDelegate();
            if (group == null)
                return;
            StringPair record = cellValues.get(selectedColumn).get(group);
            if (record == null)
                AppLog.printPair(columnLabels[1], group);
            else
                record.second = score.toString();
        } catch( Exception t ) {
            AppLog.wrap(t);
        }
    }


    /**
     * Five slots. The first unpack fills from index 0 and returns where the second one continues.
     */
    private static final String[] columnLabels;

    static {
        String[] labels = new String[5];
        int count = unpack("", 7, 104, labels, 0);
        unpack("", 4, 23, labels, count);
        columnLabels = labels;
    }

    /**
     * Splits the encoded text into chunks, each one after the first preceded by its length,
     * stores them unmasked from the given position on and returns the next free position.
     */
    private static int unpack(String encoded, int chunkLength, int key, String[] target, int count) {
        int pos = 0;
        while (true) {
            if (encoded.isEmpty()) return count;
            target[count++] = unmask(encoded.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= encoded.length())
                return count;
            chunkLength = encoded.charAt(pos++);
        }
    }

    private static String unmask(String chunk, int key) {
        int[] mask = {7, 87, 49, 125, 116, 109, 94};
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            if (chunk.isEmpty()) return chunk;
            chars[i] ^= key ^ mask[i % 7];
        } while (++i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Header order uses labels 3, 4, 2 and 0, each passed through Messages.text. Label 1 serves
     * only updateCell's log message.
     */
    protected String[] columnNames() {
        return new String[] {
                Messages.text(columnLabels[3]),
                Messages.text(columnLabels[4]),
                Messages.text(columnLabels[2]),
                Messages.text(columnLabels[0])
        };
    }

    public JTable buildTable(TreeNode5 column) {
        BaseEvaluator resultRow = models.get(column);
        Map<Node2, StringPair> records = cellValues.get(column);
        List<String[]> rows = new ArrayList<>();
        List<Color[]> rowColors = new ArrayList<>();
        // Every filtered child goes through the same comparison, but children without a delegate
        // produce no row.
        for (Node2 entry : resultRow.getRule().getFilteredChildren(true, true, true)) {
            GroupNode2 id = entry.getDelegate();
            if (id == null)
                continue;
            ValueFormatter ruleResult = id.lookupResult(resultRow, resolver);
            String currentValue = Formatter.defaultFormat.format(id, ruleResult);
            StringPair recordedValue = records.get(entry);
            // A row appears when the current value differs from the recorded first value or a
            // score is set. Example: first "5", second null, current "7" gives a row.
            if (!recordedValue.first.equals(currentValue) || recordedValue.second != null) {
                String[] row = new String[4];
                rows.add(row);
                Color[] colors = new Color[4];
                rowColors.add(colors);
                row[0] = entry.getText();
                row[1] = recordedValue.first;
                // A missing score is shown as "". In the example above, "" differs from "5", so
                // column 2 turns yellow, and no orange appears because second is null.
                String newStringFocus = recordedValue.second == null ? "" : recordedValue.second;
                if (!recordedValue.first.equals(newStringFocus))
                    colors[2] = Color.YELLOW;
                row[2] = newStringFocus;
                // Orange marks a recorded score that no longer matches the freshly computed value.
                if (recordedValue.second != null && !currentValue.equals(newStringFocus))
                    colors[3] = Color.ORANGE;
                row[3] = currentValue;
            }
        }
        // Each row is a four-element String array, lining up with the four headers from
        // columnNames.
        JTable table = new JTable(rows.toArray(new Object[rows.size()][]), columnNames());

        TableColumnModel colModel = table.getColumnModel();

        // The renderers share rowColors and look up colours by row index. Column 0 keeps the
        // default renderer because no colour is ever set for it.
        colModel.getColumn(1).setCellRenderer(new ColorBandRendererAlt(this, rowColors, 1));
        colModel.getColumn(2).setCellRenderer(new ColorBandRendererAlt(this, rowColors, 2));
        colModel.getColumn(3).setCellRenderer(new ColorBandRendererAlt(this, rowColors, 3));

        return table;
    }

}
