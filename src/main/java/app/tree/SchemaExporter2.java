/*
 * Writes a topic's tree of group and reference nodes into a database table. Each node is written
 * once per column node, with one value row per attribute and one flag row. export picks default
 * columns and attributes when none are given, opens a connection through a dialog if needed, and
 * runs all writes in one transaction. It commits on success and rolls back otherwise. The SQL text
 * and parameter names come from STRINGS, filled by the static block when the class loads. The
 * topic's name is sanitized once in the constructor and reused as a parameter in every row.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SchemaExporter2 {
    private final Workspace workspace;
    private final Topic element;
    private final String sanitizedName;
    /**
     * Holds 21 slots; each use site reads a fixed index for either SQL text or a parameter name.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int pieceLength = 7;
        int base = 95;
        boolean lastPart = false;
        // Starting at -1 lets the increment at the top of the loop land on index 0 for the first
        // piece. Each later increment skips the length character that precedes a piece.
        int position = -1;
        // Two packed strings of XOR-encoded pieces; the character after a piece gives the next piece's length
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + pieceLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 121;
                        break;
                    case 4:
                        key = 104;
                        break;
                    case 5:
                        key = 123;
                        break;
                    default:
                        key = 76;
                        break;
                }
                // The effective mask is base XOR key. In the first part, index 0 gives 95 ^ 37 =
                // 122.
                chars[index] = (char) (chars[index] ^ (base ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += pieceLength) < packedLength) {
                // With a 7-character first piece, position becomes 7 here. The character at 7 sets
                // the next length L, and the next pass reads substring(8, 8 + L).
                pieceLength = packed.charAt(position);
                continue;
            }
            // lastPart is set only when switching to the second part, so the loop ends after that
            // part is used up.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            // The second part restarts the scan with its own first-piece length of 6 and base 53.
            // The same seven-key cycle is applied to it.
            pieceLength = 6;
            base = 53;
            position = -1;
            lastPart = true;
        }
        STRINGS = strings;
    }

    public SchemaExporter2(Workspace workspace, Topic element) {
        this.workspace = workspace;
        this.element = element;
        this.sanitizedName = this.sanitizeName(element);
    }

    /**
     * With getErrorHandlers returning null, letters and digits are kept and every other character
     * becomes '_'. For example, "a b-1" becomes "a_b_1".
     */
    private String sanitizeName(Topic topic) {
        StringBuilder builder = new StringBuilder();
        Messages[] handlers = ParameterizedStatement.getErrorHandlers();
        char[] chars = topic.getName().toCharArray();
        Messages[] activeHandlers = handlers;

        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            char ch = chars[i];
            if (Character.isLetterOrDigit(ch)) {
                builder.append(ch);
                if (activeHandlers == null) {
                    continue;
                }
            }

            builder.append('_');
            if (activeHandlers != null) {
                break;
            }
        }

        return builder.toString();
    }

    /**
     * An empty or null nodes list falls back to the item store's columns. An empty or null
     * attributes list becomes a leading null entry followed by the module loader's attributes.
     */
    public void export(DbConnection connection, List<TreeNode5> nodes, List<TreeNode4> attributes, GraphicsConfiguration configuration) {
        try {
            if (nodes == null || nodes.size() == 0) {
                nodes = this.workspace.getItemStore().getColumns();
            }

            if (attributes == null || attributes.size() == 0) {
                attributes = new ArrayList<>();
                attributes.add(null);
                attributes.addAll(this.workspace.getModuleLoader().getAttributes());
            }

            boolean inTransaction = false;

            try {
                if (connection == null) {
                    connection = openConnection(this.workspace, this.element.toString(), configuration);
                }

                // A cancelled or failed dialog returns here, before any export session begins and
                // with nothing to close.
                if (connection == null) {
                    return;
                }

                ExportLog.beginSession();

                // Turning auto-commit off groups every statement of the export into one
                // transaction. inTransaction records whether a rollback is still owed.
                connection.setAutoCommit(false);
                inTransaction = true;
                this.exportItems(connection, nodes, attributes);

                AppLog.printLine(STRINGS[15]);

                connection.commit();
                // Clearing the flag after commit keeps the cleanup block from rolling back work
                // that is already committed.
                inTransaction = false;
            } catch (SQLException e) {
                SqlHelper.logSqlError(e);
            } catch (Exception e) {
                AppLog.wrap(e);

                ErrorDialogs.showWarningFor(STRINGS[6], this.workspace, e.getMessage());
            }

            ExportLog.endSession();

            try {
                if (inTransaction) {
                    connection.rollback();
                }

                // Errors from rollback or close are swallowed so they cannot hide the outcome
                // reported above.
                connection.close();
            } catch (Exception e) {
            }

        } catch (Throwable thrown) {
            // rethrow throws the original Throwable unchanged, whether checked or not, without
            // wrapping it.
            throw SchemaExporter2.rethrow(thrown);
        }
    }

    private void exportItems(DbConnection connection, List<TreeNode5> nodes, List<TreeNode4> attributes) throws SQLException {
        try {
            Statement statement = connection.newStatement();
            Messages[] handlers = ParameterizedStatement.getErrorHandlers();
            // Two setup statements run on the shared Statement before any rows are written.
            SqlHelper.executeSql(connection, statement, STRINGS[8]);
            SqlHelper.executeSql(connection, statement, STRINGS[16]);
            Iterator iterator = this.element.getChildren().iterator();
            Messages[] activeHandlers = handlers;

            while(iterator.hasNext()) {
                Node2 child = (Node2)iterator.next();

                try {
                    // The exact-class test excludes subclasses of GroupNode2 and ReferenceNode.
                    // Each matching child is exported through its delegate.
                    if (child.getClass() == GroupNode2.class || child.getClass() == ReferenceNode.class) {
                        this.exportItemsFor(connection, nodes, attributes, child.getDelegate());
                    }
                } catch (SQLException e) {
                    throw SchemaExporter2.passThrough(e);
                }

                if (activeHandlers != null) {
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw SchemaExporter2.rethrow(thrown);
        }
    }

    /**
     * Columns form the outer loop, so the whole subtree under node is written once for each
     * column, each time with that column's view.
     */
    private void exportItemsFor(DbConnection connection, List<TreeNode5> nodes, List<TreeNode4> attributes, Node2 node) throws SQLException {
        Messages[] handlers = ParameterizedStatement.getErrorHandlers();
        Iterator iterator = nodes.iterator();
        Messages[] activeHandlers = handlers;

        do {
            if (!iterator.hasNext()) {
                break;
            }

            // The view is fetched or created per element/column pair and is reused for every row
            // of this subtree.
            CachedRuleNode view = this.workspace.getOrCreateView(this.element, (TreeNode5)iterator.next());
            this.exportTableItems(connection, view, attributes, node);
        } while (activeHandlers == null);

    }

    /**
     * Writes node's rows first and then recurses into its group and reference children, giving a
     * depth-first, parent-before-child order.
     */
    private void exportTableItems(DbConnection connection, CachedRuleNode view, List<TreeNode4> attributes, Node2 node) throws SQLException {
        try {
            Messages[] handlers = ParameterizedStatement.getErrorHandlers();
            this.writeItemRow(connection, view, node, attributes);
            Iterator iterator = node.getChildNodes().iterator();
            Messages[] activeHandlers = handlers;

            while(iterator.hasNext()) {
                Node2 child = (Node2)iterator.next();

                try {
                    if (child.getClass() == GroupNode2.class || child.getClass() == ReferenceNode.class) {
                        this.exportTableItems(connection, view, attributes, child.getDelegate());
                    }
                } catch (SQLException e) {
                    throw SchemaExporter2.passThrough(e);
                }

                if (activeHandlers != null) {
                    break;
                }
            }

        } catch (Throwable thrown) {
            throw SchemaExporter2.rethrow(thrown);
        }
    }

    /**
     * Binds the sanitized topic name, the node identifier and the column name once. It then sets
     * the attribute, its text and its formatted value for each attribute and queues one value row
     * per attribute.
     */
    private void writeItemRow(DbConnection connection, CachedRuleNode view, Node2 node, List<TreeNode4> attributes) throws SQLException {
        try {
            ParameterizedStatement valueStatement = new ParameterizedStatement(connection, STRINGS[12]);
            TreeNode5 key = view.getKey();
            Messages[] handlers = ParameterizedStatement.getErrorHandlers();
            Table evaluation = view.getEvaluation(node);
            Messages[] activeHandlers = handlers;
            valueStatement.setString(STRINGS[17], this.sanitizedName);
            valueStatement.setString(STRINGS[2], node.getIdentifier());
            valueStatement.setString(STRINGS[19], key.getName());
            Iterator iterator = attributes.iterator();

            while (true) {
                if (iterator.hasNext()) {
                    TreeNode4 attribute = (TreeNode4)iterator.next();

                    if (activeHandlers != null) {
                        break;
                    }

                    // Attributes for which TreeNode4.isNone is true produce no row.
                    if (TreeNode4.isNone(attribute) && activeHandlers == null) {
                        continue;
                    }

                    valueStatement.setString(STRINGS[10], attribute.getName());

                    String text;
                    resolve: {
                        if (node.getClass() == GroupNode2.class || node.getClass() == ReferenceNode.class) {
                            GroupNode2 group = node.getDelegate();
                            // A leaf group yields its computed score as text, and a negative score
                            // is written as an empty string. A non-leaf group takes the text of
                            // its registry cell for this column and attribute.
                            if (group.isLeaf()) {
                                double score = group.computeScore(view, attribute);
                                if (score < 0.0D) {
                                    text = "";
                                    if (activeHandlers != null) {
                                        text = Formatter2.format(score);
                                    }
                                } else {
                                    text = Formatter2.format(score);
                                }

                                if (activeHandlers != null) {
                                    text = workspace.getRegistry().lookupCell(view.getKey(), attribute, group).getText();
                                }
                            } else {
                                text = workspace.getRegistry().lookupCell(view.getKey(), attribute, group).getText();
                            }

                            if (activeHandlers == null) {
                                break resolve;
                            }
                        }

                        // Nodes that are neither groups nor references take their text from
                        // resolveStatus for this view and attribute.
                        text = node.resolveStatus(view, attribute).getText();
                    }

                    valueStatement.setString(STRINGS[5], text);
                    String formatted;
                    if (evaluation != null) {
                        formatted = evaluation.formatValue(attribute);
                    } else {
                        // When the view has no evaluation for this node, the formatted-value
                        // parameter is set to null.
                        formatted = null;
                    }

                    valueStatement.setString(STRINGS[13], formatted);
                    valueStatement.addBatchOrExecute();
                    if (activeHandlers == null) {
                        continue;
                    }
                }

                // Reached once the iterator is exhausted, so rows still held by addBatchOrExecute
                // are sent before the flag row is built.
                valueStatement.executeBatch();
                break;
            }

            ParameterizedStatement flagStatement = new ParameterizedStatement(connection, STRINGS[9]);
            flagStatement.setString(STRINGS[1], this.sanitizedName);
            flagStatement.setString(STRINGS[0], node.getIdentifier());
            flagStatement.setString(STRINGS[14], key.getName());
            flagStatement.setString(STRINGS[7], STRINGS[3]);
            Decision decision = key.getPolicy().resolveEffect(node);

            apply: {
                // A NO decision from the column's policy sets one parameter and skips the
                // applicability check. Otherwise, parameter STRINGS[11] becomes empty for
                // applicable nodes and STRINGS[4] for the rest.
                if (decision == Decision.NO) {
                    flagStatement.setString(STRINGS[18], STRINGS[20]);
                    if (activeHandlers == null) {
                        break apply;
                    }
                }

                if (view.isApplicable(node)) {
                    flagStatement.setString(STRINGS[11], "");
                    if (activeHandlers == null) {
                        break apply;
                    }
                }

                flagStatement.setString(STRINGS[11], STRINGS[4]);
            }

            flagStatement.addBatch();
        } catch (Throwable thrown) {
            throw SchemaExporter2.rethrow(thrown);
        }
    }

    /**
     * Returns null when the dialog throws ConnectionException or returns no credentials. Otherwise
     * it sets the connection's schema name to the workspace's name.
     */
    private static DbConnection openConnection(Workspace workspace, String title, GraphicsConfiguration configuration) {
        Credentials credentials;
        try {
            credentials = ConnectionDialog.show(new Credentials(), title, configuration);
        } catch (ConnectionException e) {
            return null;
        }

        if (credentials == null) {
            return null;
        }

        DbConnection connection = credentials.getConnection();

        if (connection != null) {
            connection.setSchemaName(workspace.getName2());
        }

        return connection;
    }

    /**
     * Returning the argument lets callers write throw passThrough(e) and keep the exception's own
     * type.
     */
    private static Exception passThrough(Exception exc) {
        return exc;
    }

    /**
     * The unchecked cast to the inferred T lets a checked Throwable be thrown without being
     * declared. The method never returns normally; its RuntimeException return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
