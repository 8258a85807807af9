/*
 * Wraps one JDBC connection together with its display name, reserved words, table aliases and a
 * table-name prefix, and answers schema questions about that database. Table lookups go from a
 * QueryDialect through qualifiedTableName, which adds the prefix, and then through hasTable, which
 * checks the result against table names read once from the driver metadata. The schema version,
 * the metadata-table check, the table-name set and the prefix are each worked out on first use and
 * cached in fields, so later calls reuse them. pickEntry reads id and name rows from one table and
 * lets the user choose one in a modal dialog.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class DbConnection {
    /**
     * Built once when the class loads; every method reads its SQL text, column names, message keys
     * and log labels from it by index.
     */
    private static final String[] strings = decodeStrings();
    private final Connection connection;

    private final String name;

    private final String url;

    private final Collection<String> reservedWords;
    private final Map<String, String> aliases;
    /**
     * Null means not loaded yet; getSchema fills it on demand.
     */
    private VersionNumber schema = null;

    private String schemaName;

    /**
     * Three states: null means not yet checked, otherwise the cached answer of hasMetadataTable.
     */
    private Boolean supported;
    /**
     * Filled by hasTable from driver metadata, and only while it is still empty.
     */
    private final Set<String> tableNames = new HashSet<>();
    /**
     * Null until qualifiedTableName first needs it and expands it from the configured message.
     */
    private String prefix;

    private String user = "";


    public DbConnection(Connection connection, String name, String url, Collection<String> reservedWords, Map<String, String> aliases, String user, String prefix) {
        this.connection = connection;
        this.name = name;
        this.url = url;
        this.reservedWords = reservedWords;
        this.aliases = aliases;
        this.user = user;
        this.prefix = prefix;
    }

    /**
     * Decodes the string table.
     */
    private static String[] decodeStrings() {
        String[] decoded = new String[22];
        int count = 0;
        String encoded = "";
        int chunkLength = 12;
        int position = -1;
        int key = 52;
        boolean secondPart = false;
        while (true) {
            // Chunks are read one after another; position always points at the character just
            // before the next chunk, which is why it is moved forward once before each substring.
            if (encoded.isEmpty()) return decoded;
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                // Each character is XORed with key ^ mask, where mask repeats every 7 characters;
                // for example index 8 gives 8 % 7 = 1, mask 49, and with key 52 the XOR value is
                // 52 ^ 49 = 5.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encoded.length()) {
                // The character after a chunk is read as a number, the length of the next chunk;
                // only the first chunk uses the fixed starting length.
                chunkLength = encoded.charAt(position);
                continue;
            }
            // When the first encoded part runs out, decoding restarts on a second part with a new
            // key and starting length; when that one runs out as well, the table is returned.
            if (secondPart)
                return decoded;
            encoded = "";
            chunkLength = 12;
            position = -1;
            key = 57;
            secondPart = true;
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public Statement newStatement() throws SQLException {
        return connection.createStatement();
    }

    void setAutoCommit(boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    void rollback() throws SQLException {
        connection.rollback();
    }

    public void close() throws SQLException {
        connection.close();
    }

    /**
     * A missing or empty mapping falls back to the given name, so an unmapped "x" comes back as
     * "x".
     */
    String resolveAlias(String alias) {
        String realName = aliases.get(alias);
        if (realName == null || realName.isEmpty())
            return alias;
        return realName;
    }

    @Override
    public String toString() {
        // Without a schema name only the connection name is shown; otherwise both are formatted
        // through strings[8]. pickEntry uses this text as the title of its chooser.
        if (schemaName == null)
            return name;
        return String.format(strings[8], name, schemaName);
    }

    public String quoteIfReserved(String word) {
        if (reservedWords.contains(word))
            return word + "";
        return word;
    }

    public VersionNumber getSchema() {

        // loadSchema may leave the field null (no matching row, an empty version or an SQL error),
        // so an empty VersionNumber is put in its place and getSchema never returns null.
        if (schema == null)
            loadSchema();

        if (schema == null)
            schema = new VersionNumber("");
        return schema;

    }

    private void loadSchema() {
        // A missing table yields SqlHelper.emptySchema. Otherwise rows are scanned until a name
        // matches strings[12], ignoring case, and that row's version becomes the schema; the first
        // match ends the scan even if its version is empty.
        QueryDialect table = SqlHelper.dialectFor(strings[2]);

        if (!hasTable(table)) {
            schema = SqlHelper.emptySchema;
            return;
        }

        try {
            ResultSet resultSet = table.query(this);
            while (resultSet.next()) {
                String name = table.readString(resultSet, strings[14]);
                String version = table.readString(resultSet, strings[17]);

                if (name.equalsIgnoreCase(strings[12])) {
                    if (!version.isEmpty())
                        schema = new VersionNumber(version);
                    return;
                }
            }
        } catch (SQLException e) {
            // SQL errors are only logged, which leaves schema null for getSchema to replace.
            AppLog.printPair(strings[1], (Object) e.toString());
        }
    }

    void setSchemaName(String name) {
        this.schemaName = name;
    }

    String getSchemaName() {
        return schemaName;
    }

    boolean hasMetadataTable() {

        // Worked out once. A missing table gives the negation of SqlHelper.hasMetadataQuery(); a
        // successful query on the table gives true, and any SQLException gives false.
        if (supported == null) {
            try {
                QueryDialect metaData = SqlHelper.dialectFor(strings[11]);

                if (!hasTable(metaData)) {
                    supported = !SqlHelper.hasMetadataQuery();
                    return supported;
                }
                Statement statement = connection.createStatement();
                // The result set is not read; the query only proves that the table can be read.
                statement.executeQuery(strings[7] + qualifiedTableName(metaData));
                supported = true;
            } catch (SQLException ex) {
                supported = false;
            }
        }
        return supported;
    }

    String pickEntry(GraphicsConfiguration gc) {
        // Returns null when the table is missing, it has no rows, the dialog is not confirmed,
        // nothing is selected, or an SQL error occurs; otherwise it returns the label of the
        // selected pair.
        QueryDialect table = SqlHelper.dialectFor(strings[4]);
        try {
            if (!hasTable(table))
                return null;

            List<LabeledPair> values = new ArrayList<>();

            // List entries
            Statement statement = connection.createStatement();

            ResultSet resultSet = statement.executeQuery(strings[15] + qualifiedTableName(table));
            while (resultSet.next()) {
                String id = table.readString(resultSet, strings[6]);
                String name = table.readString(resultSet, strings[21]);
                values.add(new LabeledPair(id, name));
            }

            if (values.isEmpty())
                return null;

            ChoiceTreePanel combo = new ChoiceTreePanel(toString(), values);
            JScrollPane scrollPane = new JScrollPane(combo);
            BorderedDialog dialog = new BorderedDialog(Messages.getMessage(strings[9]), scrollPane, gc);

            int actionPerformed = dialog.show();
            // Any result other than OK_OPTION, including closing the dialog, counts as a cancel.
            if (actionPerformed != JOptionPane.OK_OPTION)
                return null;
            LabeledPair object = combo.getSelected();
            if (object == null)
                return null;

            return object.getLabel();

        } catch (SQLException throwables) {
            AppLog.printLine(strings[18] + throwables.getMessage());
        }
        return null;
    }

    public boolean hasTable(QueryDialect dialect) {
        if (dialect == null)
            return false;
        // Because the cache is loaded only while empty, a database that reports no tables is
        // queried again on every call. A failure after some rows were read keeps those names, and
        // they are never reloaded.
        if (tableNames.isEmpty()) {
            try {
                ResultSet tables = connection.getMetaData().getTables(null, null, "", new String[]{strings[13]});

                while (tables.next()) {
                    String tableName = tables.getString(strings[3]);
                    tableNames.add(tableName);
                }
            } catch (SQLException throwables) {
                // Ignore; the names read so far are used.
            }
        }
        String qualifiedTableName = qualifiedTableName(dialect);
        // The lookup is an exact, case-sensitive set match on the prefixed name.
        return tableNames.contains(qualifiedTableName);
    }

    /**
     * Returns true if the given table exists in the database.
     *
     * @param tableName The table to test.
     * @return true if it exists else false.
     */

    public boolean tableExists(String tableName) {
        QueryDialect table = SqlHelper.dialectFor(tableName);
        // An unknown name is only logged, after which hasTable(null) reports false.
        if (table == null)
            AppLog.printPair(strings[20], (Object) (strings[10] + tableName));
        return hasTable(table);
    }

    /**
     * Returns true if no dialect is known for the given table name or the table does not exist.
     *
     * @param tableName The table to test.
     * @return true if the table does not exist else false.
     */

    public boolean lacksTable(String tableName) {
        QueryDialect resolvedDialect = SqlHelper.dialectFor(tableName);
        // With no known dialect the table is logged and counted as lacking, so this is not simply
        // the negation of tableExists.
        if (resolvedDialect == null)
            AppLog.printPair(strings[0], (Object) (strings[5] + tableName));
        if (resolvedDialect == null)
            return true;

        return !hasTable(resolvedDialect);
    }


    String qualifiedTableName(QueryDialect table) {
        // A null dialect maps to the fixed text strings[19], not to null.
        if (table == null)
            return strings[19];

        // A prefix given to the constructor is kept as it is; only a null prefix is expanded, and
        // the result is then cached.
        if (prefix == null)
            prefix = expandUserPlaceholders();
        if (prefix == null)
            return table.tableName();
        return prefix + table.tableName();
    }

    // Replaces "$u" in the configured prefix with the user; other "$" sequences stay as they are.
    private String expandUserPlaceholders() {
        // With user "app", a prefix "$u_" expands to "app_" and "$x" stays "$x". A lone trailing
        // "$" makes charAt throw, so the unexpanded prefix is returned.
        String prefix = Messages.getMessageOrDefault(strings[16], "");
        if (prefix.indexOf('$') < 0) {
            return prefix;
        }
        try {
            String processed = "";
            int count = 0;
            while (count < prefix.length()) {
                char item = prefix.charAt(count++);
                if (item == '$') {
                    char code = prefix.charAt(count++);
                    if (code == 'u') {
                        processed += user;
                    } else {
                        processed += '$';
                        processed += code;
                    }
                } else {
                    processed += item;
                }
            }
            return processed;
        } catch (Exception e2) {
            // Ignore, and use original.
        }
        return prefix;
    }
}
