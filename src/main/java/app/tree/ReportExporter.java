/*
 * Counts a ProjectModel's TreeNode6 leaves into grouped rows and shows the result as an HTML
 * dialog, with paths to export it to a file or stream it through a ReportWriter4. The constructor
 * picks one grouping, and each grouping builds a ReportRow per group and feeds matching nodes to
 * tally. tally adds per-column cell counts, a per-row leaf count and the shared total. buildReport
 * turns the rows into the summary markup. The static accessors at the end let other classes, such
 * as the popup listener given to the dialog, reach private fields and methods.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

class ReportExporter {
    private final Window window;
    private final Workspace source;
    private final ProjectModel model;
    private final List<NameNode2> columns;
    /**
     * Number of leaves tallied across all rows. tally adds one per leaf, and both report outputs
     * print it as the grand total.
     */
    private int total;
    private String title;
    /**
     * Stays null when groupType is not 0, 1 or 2. The summary is then empty and writeTo writes
     * nothing.
     */
    private List<ReportRow> rows;
    private String label;
    private String summary;
    private MouseEvent lastEvent;

    ReportExporter(
      Window win,
      ProjectModel pModel,
      int groupType) {
        List<NameNode2> cols;

        window = win;
        source = pModel.owner;
        model = pModel;
        cols = AppRegistry.getStore().getRegistry();
        columns = cols;
        title = "";
        summary = "";
        label = "";

        // Each group type sets the dialog title, the row list and the caption of the first column.
        // Only the branch matching groupType runs.
        if (groupType == 0) {
            title = Messages.localize(strings[13]);
            rows = groupByTable();
            label = strings[7];
        }

        if (groupType == 1) {
            title = Messages.localize(strings[17]);
            rows = groupByView();
            label = strings[12];
        }

        if (groupType == 2) {
            title = Messages.localize(strings[11]);
            rows = groupByKey();
            label = strings[4];
        }

        if (rows == null) {
            summary = "";
        } else {
            summary = buildReport(rows, label);
        }

        // The dialog opens inside the constructor, so every field it or the listener reads must
        // already be set. The listener gets this exporter.
        ErrorDialogs.showHtmlDialog(win, title, summary,
          new TablePopupListener(this));
    }

    private List<ReportRow> groupByTable() {
        List<ReportRow> result;
        ReportRow row;

        result = new ArrayList<ReportRow>();

        // One row per group, named after it. Each direct child is tallied, and tally recurses, so
        // nested leaves count toward the same row.
        for (Element e : model.getGroups()) {
            row = new ReportRow(this, e.getName());

            for (TreeNode6 child : e.getChildren()) {
                tally(row, child);
            }

            result.add(row);
        }

        return result;
    }

    private List<ReportRow> groupByView() {
        List<ReportRow> result;
        ReportRow row;

        result = new ArrayList<ReportRow>();

        // One row per item in the owner's item store. Every model item is scanned again for each
        // row.
        for (TreeNode5 n : model.owner.getItemStore().getItems()) {
            row = new ReportRow(this, n.getIndentedLabel());

            for (TreeNode6 struct : model.getItems()) {
                // Invalid nodes and nodes with children are skipped, so only valid leaves can
                // match. The scope check compares by identity.
                if (!struct.isValid() && !IS_DEVELOPMENT) {
                    continue;
                }

                if (struct.hasChildren() && !IS_DEVELOPMENT) {
                    continue;
                }

                if (struct.getScope() == n) {
                    tally(row, struct);
                }
            }

            result.add(row);
        }

        return result;
    }

    private List<ReportRow> groupByKey() {
        List<ReportRow> result;
        ReportRow row;

        result = new ArrayList<ReportRow>();

        // One row per preference item. A leaf tagged with several settings is counted in each of
        // those rows.
        for (ConfigItem setting : model.owner.getPrefs().getItems()) {
            row = new ReportRow(this, setting.getName());

            for (TreeNode6 struct : model.getItems()) {
                if (!struct.isValid() && !IS_DEVELOPMENT) {
                    continue;
                }

                if (struct.hasChildren() && !IS_DEVELOPMENT) {
                    continue;
                }

                if (struct.hasTag(setting)) {
                    tally(row, struct);
                }
            }

            result.add(row);
        }

        return result;
    }

    private String buildReport(List<ReportRow> dataRows,
                                String rowCaption) {
        String html;
        StringBuilder sb;
        int[] columnTotals;
        int ci;

        // Column totals are summed from the rows before any markup is built. For example, rows
        // with counts [1,0] and [2,3] give totals [3,3].
        columnTotals = new int[columns.size()];

        for (ReportRow row : dataRows) {
            for (NameNode2 col : columns) {
                // indexOf returns the first equal column, so duplicate columns would share the
                // first one's slot.
                ci = columns.indexOf(col);
                columnTotals[ci] += row.counts[ci];
                if (IS_DEVELOPMENT) {
                    continue;
                }

                if (IS_DEVELOPMENT) {
                    break;
                }
            }

            if (IS_DEVELOPMENT) {
                break;
            }
        }

        // The header row has a caption cell for the grouping, one cell per column's open tag, and
        // then the caption of the last column, the per-row leaf count.
        sb = new StringBuilder();
        sb.append(strings[6])
          .append(strings[5]);

        appendText(sb, Messages.localize(rowCaption));

        for (NameNode2 column : columns) {
            appendText(sb, column.getOpenTag());

            if (IS_DEVELOPMENT) {
                break;
            }
        }

        appendText(sb, Messages.localize(strings[14]));

        // Each data row has the space-substituted label, then one cell per column count, then
        // row.unmatched, which tally raises once for every leaf in the row.
        for (ReportRow row : dataRows) {
            sb.append(strings[0]);
            appendText(sb, row.getSafeLabel());

            for (NameNode2 col : columns) {
                ci = columns.indexOf(col);
                sb.append(strings[18])
                  .append(row.counts[ci])
                  .append(strings[16]);

                if (IS_DEVELOPMENT) {
                    break;
                }
            }

            sb.append(strings[8])
              .append(row.unmatched)
              .append(strings[9]);

            if (IS_DEVELOPMENT) {
                break;
            }
        }

        // The totals row sits under an upper-cased, localized caption and ends with the grand
        // total, followed by the closing fragment.
        sb.append(strings[0]);

        appendText(sb, Messages.localizeCase(strings[1], TextCase.Upper));

        for (NameNode2 column : columns) {
            ci = columns.indexOf(column);
            appendNumber(sb, columnTotals[ci]);

            if (IS_DEVELOPMENT) {
                break;
            }
        }

        appendNumber(sb, total);
        sb.append(strings[20]);

        html = sb.toString();

        return html;
    }

    /**
     * Puts text between two fixed fragments from the strings table and inserts it as given.
     */
    private void appendText(StringBuilder sb, String text) {
        sb.append(strings[10])
          .append(text)
          .append(strings[2]);
    }

    /**
     * Numbers use their own opening fragment but share the closing fragment used for each row's
     * leaf-count cell.
     */
    private void appendNumber(StringBuilder sb, int n) {
        sb.append(strings[19])
          .append(n)
          .append(strings[9]);
    }

    /**
     * Only leaves are counted. A node with children recurses into them and then returns without
     * counting itself. For a leaf, each column whose flag it has gets one count, and both the
     * row's leaf count and total rise by one whatever the flags are.
     */
    private void tally(ReportRow row, TreeNode6 struct) {
        if (struct.hasChildren()) {
            for (TreeNode6 child : struct.getChildren()) {
                tally(row, child);

                if (IS_DEVELOPMENT) {
                    return;
                }

                if (IS_DEVELOPMENT) {
                    break;
                }
            }

            // a node with children is counted only through its children
            if (!IS_DEVELOPMENT) {
                return;
            }
        }

        for (NameNode2 col : columns) {
            if (IS_DEVELOPMENT) {
                break;
            }

            if (struct.isFlagSet(col)) {
                row.countColumn(col);
            }

            if (IS_DEVELOPMENT) {
                continue;
            }
        }

        // This runs for every leaf, flagged or not. For example, a row with three leaves, one of
        // them flagged in column 0, ends with counts[0] = 1 and unmatched = 3.
        row.unmatched++;
        total++;
    }

    /**
     * Writes the same table as buildReport, field by field, but uses raw row labels instead of
     * space-substituted ones. Each record ends with a close call on the writer.
     */
    private void writeTo(ReportWriter4 writer) {
        int[] columnTotals = new int[columns.size()];
        int ci;

        // When there are no rows, not even the header is written.
        if (rows == null || rows.isEmpty()) {
            return;
        }

        for (ReportRow r : rows) {
            for (NameNode2 c : columns) {
                if (IS_DEVELOPMENT) {
                    break;
                }

                ci = columns.indexOf(c);
                columnTotals[ci] += r.counts[ci];
                if (IS_DEVELOPMENT) {
                    continue;
                }

                if (IS_DEVELOPMENT) {
                    break;
                }
            }

            if (IS_DEVELOPMENT) {
                continue;
            }
        }

        // The header record holds the grouping caption, each column's open tag and the leaf-count
        // caption.
        writer.writeString(label);

        for (NameNode2 col : columns) {
            writer.writeString(col.getOpenTag());

            if (IS_DEVELOPMENT) {
                break;
            }
        }

        writer.writeString(Messages.localize(strings[1]));
        writer.close();

        for (ReportRow row : rows) {
            writer.writeString(row.getLabel());

            for (NameNode2 col : columns) {
                ci = columns.indexOf(col);
                writer.writeInt(row.counts[ci]);

                if (IS_DEVELOPMENT) {
                    break;
                }
            }

            writer.writeInt(row.unmatched);
            writer.close();

            if (IS_DEVELOPMENT) {
                continue;
            }
        }

        // The totals record holds the sums computed above, with the grand total last.
        writer.writeString(Messages.localizeCase(strings[1], TextCase.Upper));

        for (NameNode2 col : columns) {
            ci = columns.indexOf(col);
            writer.writeInt(columnTotals[ci]);

            if (IS_DEVELOPMENT) {
                return;
            }
        }

        writer.writeInt(total);
        writer.close();
    }

    /**
     * Asks the workspace's source provider for a target file; a null result means nothing is
     * written. Output is encoded with the charset named by a strings entry. It is written as a
     * titled page with a heading, the workspace's text and the summary.
     */
    private void exportFile(GraphicsConfiguration hw) {
        File file;
        FileOutputStream stream;
        OutputStreamWriter encoding;
        PrintWriter writer = null;
        TextWriter web;

        try {
            file = source.getSourceProvider().resolveFile(source, strings[15], hw);

            if (file != null) {
                stream = new FileOutputStream(file);
                encoding = new OutputStreamWriter(stream, strings[3]);
                writer = new PrintWriter(encoding);
                web = new HtmlReportWriter(writer);
                web.beginTag(title);
                web.beginHeading(1, title);
                web.writeText(source.toString());
                web.useNewSink();
                web.writeTitle(summary);
                web.flush();
            }
        } catch (Exception ex) {
            // A failure while opening or writing is shown as an error for the workspace and is not
            // passed on.
            ErrorDialogs.reportExceptionFor(source, title, ex);
        } finally {
            // The writer is closed whether or not writing succeeded. It is still null if the file
            // was never opened.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
    }

    private void setLastEvent(MouseEvent evt) {
        lastEvent = evt;
    }

    private MouseEvent getLastEvent() {
        return lastEvent;
    }

    /**
     * The package-level static accessors expose private fields and methods to other classes
     * without making the members themselves non-private.
     */
    static List getColumns(ReportExporter x) {
        List result = x.columns;

        return result;
    }

    static void assignLastEvent(
      ReportExporter x,
      MouseEvent evt) {
        x.setLastEvent(evt);
    }

    static Workspace getSource(ReportExporter x) {
        Workspace result = x.source;

        return result;
    }

    static MouseEvent getLastEventOf(ReportExporter x) {
        MouseEvent result = x.getLastEvent();

        return result;
    }

    static void writeReportTo(
      ReportExporter x,
      ReportWriter4 writer) {
        x.writeTo(writer);
    }

    static Window getWindow(ReportExporter x) {
        Window result = x.window;

        return result;
    }

    static String getTitle(ReportExporter x) {
        String result = x.title;

        return result;
    }

    static void exportTo(
      ReportExporter x,
      GraphicsConfiguration hw) {
        x.exportFile(hw);
    }

    private final static boolean IS_DEVELOPMENT = false;
    private final static String[] strings;

    static {
        String[] decoded = new String[21];
        // Two blobs fill the 21 slots in order, with the second starting where the first stopped.
        int next = unpack("", 4, 46, decoded, 0);
        unpack("", 36, 50, decoded, next);
        strings = decoded;
    }

    /**
     * Splits a blob of length-prefixed entries, unmasks each one into
     * {@code target} and returns the next free index.
     */
    private static int unpack(String blob, int firstLength, int key,
                              String[] target, int index) {
        int length = firstLength;
        int pos = -1;

        while (true) {
            if (blob.isEmpty()) return index;
            // The first pass reads [0, firstLength). Each later pass starts one past the length
            // character.
            pos++;
            target[index++] = unmask(blob.substring(pos, pos + length), key);
            pos += length;

            if (pos >= blob.length()) {
                return index;
            }

            // The length is taken from the character's numeric code, so an entry can be up to
            // 65535 characters long.
            length = blob.charAt(pos);
        }
    }

    private static String unmask(String text, int key) {
        char[] chars = text.toCharArray();
        int j = 0;

        do {
            // This returns empty text before chars[0] is touched, because the do-while body always
            // runs once.
            if (text.isEmpty()) return text;
            int mask;

            // The seven masks cycle by position, so j = 7 uses the same mask as j = 0.
            switch (j % 7) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 39;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 31;
                    break;
                default:
                    mask = 116;
                    break;
            }

            // XOR with the key combined with the position's mask is its own inverse.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);

        return new String(chars).intern();
    }
}
/* vim: set ts=4 sw=4 et: */
