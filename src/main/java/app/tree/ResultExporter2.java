/*
 * Exports workspace results to a database in one transaction, either per item (exportItems) or per
 * table entry (exportEntries). Each public static method fills in default inputs, asks for a
 * connection if none was given, turns auto-commit off and runs the matching private writer. It
 * then commits and, on failure, rolls back before closing the connection. Each writer fills
 * batched parameterized inserts keyed by a running id, so the rows in the detail tables point to
 * their parent row. It then executes all batches together and reports the totals.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ResultExporter2 {
    private final DbConnection connection;
    private final Workspace workspace;
    private static final String[] STRINGS;

    static {
        // The string table is kept in two packed, XOR-masked blocks; each entry is preceded by its length.
        String[] table = new String[47];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int entryLength = 7;
        int pos = -1;
        int key = 122;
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
                        mask = 20;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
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
            key = 42;
            lastBlock = true;
        }
        STRINGS = table;
    }

    public ResultExporter2(DbConnection connection, Workspace workspace) {
        this.connection = connection;
        this.workspace = workspace;
    }

    /**
     * Passing null for items uses the workspace's option items. Passing null or an empty list for
     * variables uses a list whose first element is null, followed by the module loader's items.
     * The writers treat the null element as a default row.
     */
    public static void exportItems(DbConnection connection, Workspace workspace, Iterable<Item> items, List<TreeNode4> variables, GraphicsConfiguration configuration) {
        boolean rollback = false;
        if (items == null) {
            items = Arrays.asList(workspace.getOptions().getItems());
        }
        if (variables == null || variables.size() == 0) {
            variables = new ArrayList<TreeNode4>();
            variables.add(null);
            variables.addAll(workspace.getModuleLoader().getV9Items());
        }
        try {
            if (connection == null) {
                // If no connection is given, a connection dialog opens. Cancelling it yields null,
                // and the method then returns without exporting or showing a message.
                connection = openWriter(workspace, Strings.decode(STRINGS[41]), configuration);
            }
            if (connection == null) {
                return;
            }
            connection.setSchemaName(workspace.getName2());
            ExportLog.beginSession();
            connection.setAutoCommit(false);
            // Stays true from here until the commit succeeds, so any exception thrown while
            // writing or committing leads to a rollback below.
            rollback = true;
            new ResultExporter2(connection, workspace).writeItems(items, variables);
            AppLog.printLine(STRINGS[39]);
            connection.commit();
            rollback = false;
            ErrorDialogs.showInfoFor(workspace, Strings.decode(STRINGS[4]), connection.toString());
        } catch (SQLException e) {
            SqlHelper.handle(e);
        } catch (Exception e) {
            AppLog.printError(e);
            ErrorDialogs.showErrorFor(workspace, STRINGS[44], e.getMessage());
        }
        ExportLog.endSession();
        // The cleanup runs after both catch blocks. A rollback or close failure is logged but not
        // shown to the user.
        try {
            if (rollback) {
                connection.rollback();
            }
            connection.close();
        } catch (Exception e) {
            AppLog.printError(e);
        }
    }

    /**
     * Works like exportItems but writes table entries. By default it uses the entries from the
     * options context. Failures during close are ignored instead of logged.
     */
    public static void exportEntries(DbConnection connection, Workspace workspace, Collection<Cell3> entries, List<TreeNode4> variables, GraphicsConfiguration configuration) {
        boolean rollback = false;
        if (entries == null) {
            entries = workspace.getOptionsContext().getEntries();
        }
        if (variables == null || variables.size() == 0) {
            variables = new ArrayList<TreeNode4>();
            variables.add(null);
            variables.addAll(workspace.getModuleLoader().getV9Items());
        }
        try {
            if (connection == null) {
                connection = openWriter(workspace, Strings.decode(STRINGS[9]), configuration);
            }
            if (connection == null) {
                return;
            }
            connection.setSchemaName(workspace.getName2());
            ExportLog.beginSession();
            connection.setAutoCommit(false);
            rollback = true;
            new ResultExporter2(connection, workspace).writeEntries(entries, variables);
            AppLog.printLine(STRINGS[30]);
            connection.commit();
            rollback = false;
            ErrorDialogs.showInfoFor(workspace, Strings.decode(STRINGS[7]), connection.toString());
        } catch (SQLException e) {
            SqlHelper.handle(e);
        } catch (Exception e) {
            AppLog.printError(e);
            ErrorDialogs.showErrorFor(workspace, STRINGS[3], e.getMessage());
        }
        ExportLog.endSession();
        try {
            if (rollback) {
                connection.rollback();
            }
            connection.close();
        } catch (Exception e) {
            // failures while closing are ignored here
        }
    }

    /**
     * Writes one parent row per item and one style row per item and variable. When the feature
     * flag is on, it also writes one view row per visible member with a positive rating. Every row
     * carries the item's position as its id.
     */
    private void writeItems(Iterable<Item> items, List<TreeNode4> variables) throws SQLException {
        Statement stmt = this.connection.newStatement();
        // When error handlers are registered, fail is true, and every loop below stops after its
        // first added row, so only the first item is written.
        boolean fail = ParameterizedStatement.getErrorHandlers() != null;
        SqlHelper.execute(this.connection, stmt, STRINGS[18]);
        ParameterizedStatement psItems = new ParameterizedStatement(this.connection, STRINGS[2]);
        SqlHelper.execute(this.connection, stmt, STRINGS[25]);
        ParameterizedStatement psStyles = new ParameterizedStatement(this.connection, STRINGS[45]);
        ParameterizedStatement psViews = null;
        // The view inserts, and their setup statement, exist only when this feature flag is
        // enabled. Otherwise psViews stays null and is skipped below.
        if (Config.isEnabled(STRINGS[16])) {
            SqlHelper.execute(this.connection, stmt, STRINGS[24]);
            psViews = new ParameterizedStatement(this.connection, STRINGS[26]);
        }
        // Ids are assigned 0, 1, 2… in iteration order. The same value links an item's parent,
        // style and view rows.
        int id = 0;
        for (Item event : items) {
            itemBlock: {
                psItems.setString(STRINGS[27], event.getKind().getName());
                psItems.setString(STRINGS[17], event.getCategory().getName());
                Category2 code = event.getCode();
                psItems.setString(STRINGS[43], code.getName());
                Quantity unit = event.getKind().aggregatorFor(code);
                psItems.setInt(STRINGS[10], unit.getIntPart());
                psItems.setFloat(STRINGS[38], (float)unit.getDoubleValue());
                Cashflows schedule = event.getGroup();
                // An item with no group is stored with a count of 100.
                psItems.setInt(STRINGS[40], schedule == null ? 100 : schedule.getCount());
                psItems.setFloat(STRINGS[31], (float)event.getRenderer().getScore());
                psItems.setInt(STRINGS[15], id);
                psItems.addBatch();
                psStyles.setInt(STRINGS[15], id);
                Iterator<TreeNode4> iterator = variables.iterator();
                while (iterator.hasNext()) {
                    TreeNode4 variable = iterator.next();
                    // The null entry that the export methods put first in the list is stored under
                    // the fixed name from entry 37.
                    String name = variable == null ? STRINGS[37] : variable.getName();
                    psStyles.setString(STRINGS[20], name);
                    Quantity style = event.createStyle(variable);
                    // In unrestricted mode the whole part of the style is stored, and the weight
                    // level is scaled to a fraction: level 75 becomes 0.75. Otherwise the style
                    // and the text style are stored as full values.
                    if (this.workspace.isUnrestricted2()) {
                        psStyles.setFloat(STRINGS[8], (float)style.getIntPart());
                        float weight = event.createWeight(variable).getLevel() / 100.0f;
                        psStyles.setFloat(STRINGS[7], weight);
                    } else {
                        psStyles.setFloat(STRINGS[8], (float)style.getDoubleValue());
                        float weight = (float)event.createTextStyle(variable).getDoubleValue();
                        psStyles.setFloat(STRINGS[7], weight);
                    }
                    psStyles.addBatch();
                    if (fail) break;
                }
                if (psViews != null) {
                    psViews.setInt(STRINGS[15], id);
                    ArrayList<Item> context = new ArrayList<Item>();
                    context.add(event);
                    // The item is wrapped in a one-element Project, so the index rates each member
                    // against this item alone.
                    Project project = new Project(context);
                    ResultIndex resultIndex = new ResultIndex(AppRegistry.getDefaultSet(), event.getKind().getCategory(), project);
                    for (Node member : AppRegistry.getAllItems()) {
                        Rating section;
                        // A member is skipped when there is no rating for it. Unless fail is set,
                        // it is also skipped when the user may not see it or when its level is
                        // zero or less.
                        if (!this.workspace.getPermissions().isAllowed(member) && !fail || (section = resultIndex.lookup(member)) == null || section.getLevel() <= 0 && !fail) continue;
                        psViews.setInt(STRINGS[29], section.getLevel());
                        psViews.setString(STRINGS[13], member.getName());
                        psViews.addBatch();
                        if (!fail) continue;
                        // With fail set, the first view row ends processing of this item, and the
                        // id increment below then ends the outer loop.
                        break itemBlock;
                    }
                }
            }
            ++id;
            if (!fail) continue;
            break;
        }
        // The batches run only after all items are added, in parent, style, view order. Nothing
        // reaches the database before this point, and the caller's commit makes the rows
        // permanent.
        psItems.executeBatch();
        psStyles.executeBatch();
        if (psViews != null) {
            psViews.executeBatch();
        }
        LogWindow.logTotal(STRINGS[19], psItems, psStyles, psViews);
    }

    /**
     * Mirrors writeItems for table entries: one parent row per entry, with document, source,
     * details, row and column keys, and one cell row per entry and variable. There are no view
     * rows.
     */
    private void writeEntries(Collection<Cell3> entries, List<TreeNode4> variables) throws SQLException {
        Statement stmt = this.connection.newStatement();
        SqlHelper.execute(this.connection, stmt, STRINGS[0]);
        ParameterizedStatement psRows = new ParameterizedStatement(this.connection, STRINGS[1]);
        SqlHelper.execute(this.connection, stmt, STRINGS[35]);
        // fail is read after the second setup statement has run, and it limits both loops to one
        // row, as in writeItems.
        boolean fail = ParameterizedStatement.getErrorHandlers() != null;
        ParameterizedStatement psCells = new ParameterizedStatement(this.connection, STRINGS[12]);
        int id = 0;
        for (Cell3 entry : entries) {
            psRows.setString(STRINGS[11], entry.getDocument().getTitle());
            psRows.setString(STRINGS[28], entry.getSource().getName());
            psRows.setString(STRINGS[46], entry.getDetails().getValue());
            Category2 leader = entry.getRowKey();
            Category2 contract = entry.getColumnKey();
            psRows.setString(STRINGS[33], leader.getName());
            psRows.setString(STRINGS[42], contract.getName());
            Quantity unit = entry.getDocument().aggregatorFor(leader);
            psRows.setInt(STRINGS[36], unit.getIntPart());
            psRows.setFloat(STRINGS[5], (float)unit.getDoubleValue());
            Cashflows schedule = entry.getFormula();
            // An entry with no formula is stored with a count of 100, the same as an item with no
            // group.
            psRows.setInt(STRINGS[14], schedule == null ? 100 : schedule.getCount());
            psRows.setFloat(STRINGS[23], (float)entry.getSummary(null).getValue());
            psRows.setInt(STRINGS[6], id);
            psRows.addBatch();
            psCells.setInt(STRINGS[15], id);
            for (TreeNode4 variable : variables) {
                String name = variable == null ? STRINGS[22] : variable.getName();
                psCells.setString(STRINGS[21], name);
                Quantity summary = entry.aggregatorFor(variable);
                if (this.workspace.isUnrestricted2()) {
                    psCells.setFloat(STRINGS[32], (float)summary.getIntPart());
                    // The unrestricted branch uses the same scaling as writeItems: the weight
                    // level divided by 100.
                    float weight = entry.createWeight(variable).getLevel() / 100.0f;
                    psCells.setFloat(STRINGS[7], weight);
                } else {
                    psCells.setFloat(STRINGS[8], (float)summary.getDoubleValue());
                    float weight = (float)entry.createTextStyle(variable).getDoubleValue();
                    psCells.setFloat(STRINGS[7], weight);
                }
                psCells.addBatch();
                if (fail) break;
            }
            ++id;
            if (!fail) continue;
            break;
        }
        // Rows are flushed before cells, and both run inside the caller's transaction.
        psRows.executeBatch();
        psCells.executeBatch();
        LogWindow.logTotal(STRINGS[34], psRows, psCells);
    }

    /**
     * Shows the connection dialog with empty credentials. It returns null if the dialog fails with
     * a ConnectionException or returns no credentials. Otherwise it returns the credentials'
     * connection with its schema set to the workspace name.
     */
    private static DbConnection openWriter(Workspace workspace, String title, GraphicsConfiguration config) {
        Credentials creds;
        try {
            creds = ConnectionDialog.show(new Credentials(), title, config);
        } catch (ConnectionException e) {
            return null;
        }
        if (creds == null) {
            return null;
        }
        DbConnection to = creds.getConnection();
        if (to != null) {
            to.setSchemaName(workspace.getName2());
        }
        return to;
    }
}
