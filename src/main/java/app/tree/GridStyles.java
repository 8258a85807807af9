package app.tree;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// manages styles to be applied to the table
public class GridStyles {

    private final Workspace database;
    private final Category2 formatter;

    private boolean modified;
    private Node document;

    private final Map<ModelEntity, RowStyle> rowStyles;
    private final Map<TreeNode6, ColumnStyle> columnStyles;

    private final List<TreeNode6> columns;
    private final List<ModelEntity> rows;

    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[35];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        outer: while (true) {
            if (packed.isEmpty()) break;
            int key = 22;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int stage;
                if (charCount <= 1) {
                    stage = 0;
                } else {
                    stage = 1;
                }
                while (true) {
                    if (stage != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = currentKey;
                        limit = limitCopy;
                        if (limitCopy <= charIndex) {
                            String value = new String(buffer).intern();
                            int finalLimit = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    STRINGS = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u0004';
                                    position = -1;
                                    break;
                            }
                            key = 49;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        stage = 0;
                        continue;
                    }
                    int keyValue = currentKey;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char[] out = target;
                        int outIndex = targetIndex;
                        int outKey = keyValue;
                        char original = target[targetIndex];
                        int mask;
                        switch (charIndex % 7) {
                            case 0:
                                mask = 51;
                                break;
                            case 1:
                                mask = 113;
                                break;
                            case 2:
                                mask = 26;
                                break;
                            case 3:
                                mask = 80;
                                break;
                            case 4:
                                mask = 78;
                                break;
                            case 5:
                                mask = 71;
                                break;
                            default:
                                mask = 97;
                                break;
                        }
                        out[outIndex] = (char) (original ^ (outKey ^ mask));
                        charIndex++;
                        if (currentKey != 0) {
                            stage = 1;
                            break;
                        }
                        keyValue = currentKey;
                        target = buffer;
                        targetIndex = currentKey;
                    }
                }
            }
        }
    }

    GridStyles(final Workspace database, final Category2 formatter) {

        this.modified = false;
        this.rowStyles = new HashMap<>();
        this.columnStyles = new HashMap<>();
        this.columns = new ArrayList<>();
        this.rows = new ArrayList<>();

        this.database = database;
        this.formatter = formatter;

        if (Messages.getCurrent() == null) {
            FlowState.set("");
        }
    }

    void loadStyles() {
        if (!rowStyles.isEmpty()) {
            return;
        }
        if (this.document == null) {
            return;
        }
        if (!this.document.nodeName().equals(STRINGS[2])) {
            AppLog.printPair(STRINGS[3], document);
        }
        for (final Node styleElement : document.childElementsByName(STRINGS[18])) {
            final String fileName = styleElement.getAttribute(STRINGS[27]);
            final ModelEntity row = database.getViewFor(formatter).findByName(fileName);
            if (row == null) {
                continue;
            }
            final RowStyle rowStyle = new RowStyle(
                    styleElement.getIntAttribute("", 0),
                    styleElement.getIntAttribute("", 0),
                    styleElement.getIntAttribute("", 0),
                    styleElement.getIntAttribute("", 0),
                    null
            );

            rowStyles.put(row, rowStyle);
        }
        for (final Node styleElement : document.childElementsByName(STRINGS[17])) {
            final String tagName = styleElement.getAttribute(STRINGS[0]);
            final TreeNode6 column = database.getDocumentList().findByName(tagName);
            if (column == null) {
                continue;
            }
            final ColumnStyle columnStyle = new ColumnStyle(
                    styleElement.getIntAttribute("", 0),
                    styleElement.getIntAttribute("", 0),
                    styleElement.getIntAttribute("", 0),
                    styleElement.getIntAttribute("", 0),
                    null
            );

            columnStyles.put(column, columnStyle);
        }
        for (final Node styleElement : document.childElementsByName(STRINGS[23])) {
            final String tagName = styleElement.getAttribute(STRINGS[29]);
            final TreeNode6 column = database.getDocumentList().findByName(tagName);
            final String fileName = styleElement.getAttribute(STRINGS[33]);
            ModelEntity row = database.getViewFor(formatter).findByName(fileName);
            columns.add(column);
            if (row == null) {
                AppLog.printLine(STRINGS[19]);
            }
            rows.add(row);
        }
    }

    // serializes styles into the writer
    void saveStyles(CompactMarkupWriter writer) {
        for (TreeNode6 column : columnStyles.keySet()) {

            writer.writeString(STRINGS[15], formatColumnStyle(column));
        }
        for (ModelEntity row : rowStyles.keySet()) {

            writer.writeString(STRINGS[14], formatRowStyle(row));
        }
        for (int i = 0; i < columns.size(); ++i) {

            final TreeNode6 column = columns.get(i);
            final ModelEntity row = rows.get(i);
            writer.writeString(STRINGS[34], formatCell(column, row));
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        builder.append(formatter).append('\n');
        builder.append(STRINGS[1] + rowStyles).append('\n');
        builder.append(STRINGS[4] + columnStyles).append('\n');
        builder.append(STRINGS[12] + rows).append('\n');
        builder.append(STRINGS[9] + columns).append('\n');

        return builder.toString();
    }

    public void exportStyles(final String entryName, final ParameterizedStatement statement)
            throws SQLException {
        try {
            for (TreeNode6 column : columnStyles.keySet()) {
                statement.setString(STRINGS[22],
                        String.format(STRINGS[28], formatter.getSymbol(), entryName));
                statement.setString(STRINGS[21], formatColumnStyle(column));
                statement.addBatchOrExecute();
            }
        } catch (SQLException thr) {
            throw toSqlException(thr);
        }

        for (ModelEntity row : rowStyles.keySet()) {
            statement.setString(STRINGS[6],
                    String.format(STRINGS[20], formatter.getSymbol(), entryName));
            statement.setString(STRINGS[7], formatRowStyle(row));
            statement.addBatchOrExecute();
        }
        for (int i = 0; i < columns.size(); ++i) {

            final TreeNode6 column = columns.get(i);
            final ModelEntity row = rows.get(i);

            statement.setString(STRINGS[6],
                    String.format(STRINGS[11], formatter.getSymbol(), entryName));
            statement.setString(STRINGS[7], formatCell(column, row));
            statement.addBatchOrExecute();
        }
    }

    /** Format the column style */
    private String formatColumnStyle(TreeNode6 column) {
        final ColumnStyle columnStyle = columnStyles.get(column);
        return String.format(STRINGS[16],
                column.getUid(),
                ColumnStyle.getLeft(columnStyle),
                ColumnStyle.getTop(columnStyle),
                ColumnStyle.getRight(columnStyle),
                ColumnStyle.getBottom(columnStyle));
    }

    private void parseColumnStyle(final String json) {
        try {
            final String[] parts = Splitter.split(json, ':');
            final int columnId = Integer.parseInt(parts[0]);
            final TreeNode6 column = database.getDocumentList().findById(columnId);
            if (column == null) {
                return;
            }
            final int left = Integer.parseInt(parts[1]);
            final int top = Integer.parseInt(parts[2]);
            final int right = Integer.parseInt(parts[3]);
            final int bottom = Integer.parseInt(parts[4]);
            final ColumnStyle columnStyle = new ColumnStyle(left, top, right, bottom, null);
            columnStyles.put(column, columnStyle);
        } catch (Exception ex) {
            ErrorDialogs.reportException(STRINGS[10], ex);
        }
    }

    private String formatRowStyle(ModelEntity row) {

        final RowStyle rowStyle = rowStyles.get(row);
        return String.format(STRINGS[13],
                row.getSerial(),
                RowStyle.getLeft(rowStyle),
                RowStyle.getTop(rowStyle),
                RowStyle.getRight(rowStyle),
                RowStyle.getBottom(rowStyle));
    }

    private void parseRowStyle(final String json) {
        try {
            final String[] parts = Splitter.split(json, ':');
            final int rowId = Integer.parseInt(parts[0]);
            final ModelEntity row = database.getViewFor(formatter).findById(rowId);
            if (row == null) {
                return;
            }
            final int left = Integer.parseInt(parts[1]);
            final int top = Integer.parseInt(parts[2]);
            final int right = Integer.parseInt(parts[3]);
            final int bottom = Integer.parseInt(parts[4]);
            final RowStyle rowStyle = new RowStyle(left, top, right, bottom, null);
            rowStyles.put(row, rowStyle);
        } catch (Exception ex) {
            ErrorDialogs.reportException(STRINGS[31], ex);
        }
    }

    private String formatCell(final TreeNode6 column, final ModelEntity row) {
        return String.format(STRINGS[24], column.getUid(), row.getSerial());
    }

    private void parseCell(final String json) {
        try {
            final String[] parts = Splitter.split(json, ':');
            final int columnId = Integer.parseInt(parts[0]);
            final TreeNode6 column = database.getDocumentList().findById(columnId);
            if (column == null) {
                return;
            }
            final int rowId = Integer.parseInt(parts[1]);
            final ModelEntity row = database.getViewFor(formatter).findById(rowId);
            if (row == null) {
                return;
            }
            columns.add(column);
            rows.add(row);
        } catch (Exception ex) {
            ErrorDialogs.reportException(STRINGS[25], ex);
        }
    }

    public void loadDocument(final String base64) {
        try {
            if (base64 == null || base64.isEmpty()) {
                return;
            }
            final byte[] base64Bytes = Base64Codec.decodeBase64(base64);

            this.document = HtmlParser.parse(new String(base64Bytes, STRINGS[26]))
                .firstElementByName(STRINGS[32]);
        } catch (Exception thr) {
            AppLog.wrap(thr);
        }
    }

    public void readDocument(final Node node) {
        for (final Node item : node.childElementsByName(STRINGS[15])) {
            parseColumnStyle(item.outerHtml());
        }
        for (final Node item : node.childElementsByName(STRINGS[14])) {
            parseRowStyle(item.outerHtml());
        }
        for (final Node item : node.childElementsByName(STRINGS[34])) {
            parseCell(item.outerHtml());
        }
    }

    void parseEntry(final String key, final String value) {

        if (key.startsWith(STRINGS[30])) {
            parseColumnStyle(value);
        }
        if (key.startsWith(STRINGS[8])) {
            parseRowStyle(value);
        }
        if (key.startsWith(STRINGS[5])) {
            parseCell(value);
        }
    }

    private static SQLException toSqlException(SQLException e) {
        return e;
    }

}
