/*
 * Presents the visible rows of a JTree as a Swing table with a checkbox column, a tree column and
 * one column per flagged symbol of the Workspace. Each cell value comes from the type of the row
 * node's user object, which picks a helper that asks the ExtendedScoreEngine, the RankedIndex or
 * the object itself for a value. The ImpactMode and the workspace's fast-mode flag decide whether
 * that value is an impact Quantity, a Rank or a result Quantity. Rows are read from the tree on
 * every call, so expanding or collapsing nodes shifts row indexes. exportTo reuses the same
 * helpers to write HTML or CSV for the visible rows or for the selected nodes, or hands the whole
 * workspace to a compact markup writer.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Also serves as a RowSource, whose getValue hands out the user object behind a table row.
 */
class ImpactTableModel extends AbstractTableModel implements RowSource {

    /**
     * Column 0 shows whether the row's node is in selectedNodes, and column 1 is drawn as the
     * tree. Data columns start at 2, so every loop over symbol columns starts at index 2.
     */
    public static final int LABEL_COLUMN = 0, VALUE_COLUMN = 1;

    private final Workspace analysis;

    /****** DATA *****/
    private final ImpactMode mode;

    /**
     * Equals 2 plus the number of flagged items in the workspace. It sizes the three parallel
     * column arrays and is not changed after construction.
     */
    private int columnCount;

    /**
     * Indexed by table column. Slots 0 and 1 stay null, and getValueAt relies on that null to
     * return no value for the tree column.
     */
    private final SymbolEntry[] columns;
    private final String[] columnNames;

    /**
     * column keys
     */
    public final String[] columnKeys;

    /****** REFERENCES *****/
    private final JTree tree;
    /**
     * Read on every call: the checkbox column tests membership, and exportTo uses it to choose
     * between exporting all visible rows and exporting only the selection.
     */
    private final Set<DefaultMutableTreeNode> selectedNodes;
    /**
     * The scenario passed to every calculator and result-factory call, so all cells are evaluated
     * against this one scenario.
     */
    private final TreeNode4 settings;
    private final ExtendedScoreEngine calculator;
    /**
     * Resolves a Cell4 row description plus a column symbol to an Item in rowInfoValue.
     */
    private final RankedIndex rowLookup;

    /****** CONSTRUCTION *****/
    ImpactTableModel(Workspace analysis, ImpactMode mode, TreeNode4 scenario, ResultTreeBuilder builder) {
        this.analysis = analysis;
        int guard = ExtendedScoreEngine.guardOne();

        /****** DATA MODE *****/
        this.mode = mode;

        /****** REFERENCES *****/
        rowLookup = analysis.getOptions();
        // Computes every impact, rank and result value, as well as the Cell3 lookups used by the
        // reference node types.
        calculator = analysis.getOptionsContext();
        settings = scenario;
        // The tree whose expanded state defines the table rows. Row indexes passed to this model
        // are row indexes of this view.
        tree = builder.getDefaultView();
        selectedNodes = builder.getExpandedNodes();

        /****** DATA FIELDS *****/
        columnCount = 2 + analysis.getFlaggedItems().size();

        columns = new SymbolEntry[columnCount];
        columnNames = new String[columnCount];
        // Only the tree column gets a header here. columnNames[0] stays null, and the exporters
        // never print column 0.
        columnNames[VALUE_COLUMN] = Messages.text(ImpactTableModel.messages[7]);

        columnKeys = new String[columnCount];
        // Filling starts just after the tree column, so the first flagged symbol lands at index 2
        // in all three arrays. Its prefix is the header, and its full text is the key.
        int column = VALUE_COLUMN + 1;
        for (SymbolEntry symbol : analysis.getFlaggedItems()) {
            columns[column] = symbol;
            columnNames[column] = symbol.getPrefix();
            columnKeys[column] = symbol.getFullText();
            ++column;
            if (guard != 0) {
                break;
            }
        }
    }

    /****** PUBLIC METHODS *****/
    public DefaultMutableTreeNode nodeAtRow(int row) {
        // JTree returns a null path for a row outside 0 to getRowCount()-1, and this method passes
        // that on as null.
        TreePath path = tree.getPathForRow(row);
        if (path == null) {
            return null;
        }
        return (DefaultMutableTreeNode) path.getLastPathComponent();
    }

    @Override
    public Object getValue(int row) {
        // No null check: an out-of-range row makes nodeAtRow return null, and this line then
        // throws a NullPointerException.
        return nodeAtRow(row).getUserObject();
    }

    /**
     * Works as a type test: if the cast to TreeItem2 fails, or getCell throws, the exception is
     * swallowed and null means the object has no Cell4.
     */
    private Cell4 rowInfoOf(Object userObject) {
        try {
            return ((TreeItem2) userObject).getCell();
        } catch (Exception e) {
            return null;
        }
    }

    SymbolEntry columnAt(int column) {
        return columns[column];
    }

    /**
     * Mandatory table header methods
     */
    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public Class getColumnClass(int column) {
        // The returned classes let JTable pick renderers: a checkbox for column 0 and the tree
        // renderer for column 1. Data columns are Strings in impact mode or slow mode, and Ranks
        // otherwise.
        if (column == ImpactTableModel.LABEL_COLUMN) {
            return Boolean.class;
        }
        if (column == ImpactTableModel.VALUE_COLUMN) {
            return JTree.class;
        }
        if (mode == ImpactMode.IMPACT || analysis.isSlowMode()) {
            return String.class;
        }
        return Rank.class;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Mandatory table model methods
     */
    @Override
    public int getRowCount() {
        // Matches the tree's currently visible rows, so collapsing a node removes its descendants
        // from the table.
        return tree.getRowCount();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Any exception here is logged under messages[2] and shown as an empty cell rather than
        // passed to the table. That covers a null path for a stale row and a ClassCastException
        // from the child casts in the totals.
        try {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
            if (column == ImpactTableModel.LABEL_COLUMN) {
                return selectedNodes.contains(node);
            }
            // The tree column has a null entry in columns, so it returns null here. Its content
            // comes from the tree renderer.
            SymbolEntry columnItem = columns[column];
            if (columnItem == null) {
                return null;
            }
            return valueFor(node, columnItem);
        } catch (Exception e) {
            DiagnosticLog.logError(e, ImpactTableModel.messages[2]);
            return null;
        }
    }

    /**
     * Tries each user-object type in a fixed order, so an object matching two checks takes the
     * earlier branch. The Cell4 test comes after all reference records but before Attributes.
     * PlaceholderNodeB is not handled here, so it reaches the fallback in the table and is handled
     * only in the exporters.
     */
    private Object valueFor(DefaultMutableTreeNode node, SymbolEntry column) {
        Object userObject = node.getUserObject();

        // Workspace and ProfileRegistry nodes both act as roots and show the value for the whole
        // scenario, with no item.
        if (userObject instanceof Workspace) {
            return rootValue(column);
        }
        if (userObject instanceof ProfileRegistry) {
            return rootValue(column);
        }
        if (userObject instanceof TreeNode6 que) {
            // A bare TreeNode6 is passed as the first calculator argument, with no item, asset or
            // primary symbol.
            return calculateCell(que, null, null, column, null);
        }
        if (userObject instanceof ItemColumnRef ref) {
            return itemCellValue(ref, column);
        }
        if (userObject instanceof ComponentRef ref) {
            return componentValue(ref, column);
        }
        if (userObject instanceof MatchRef ref) {
            return matchValue(ref, column);
        }
        if (userObject instanceof RowRef ref) {
            return rowValue(ref, column);
        }
        if (userObject instanceof IdPair ref) {
            // Unlike the bare TreeNode6 case, the table column is passed in the last (primary)
            // slot, and the column slot is null.
            return calculateCell(ref.getFirst(), ref.getSecond(), null, null, column);
        }
        if (userObject instanceof IndirectRef ref) {
            return indirectValue(ref, column);
        }
        if (userObject instanceof DirectRef ref) {
            return directValue(ref, column);
        }
        if (rowInfoOf(userObject) != null) {
            // rowInfoOf repeats the cast and getCell call on the second evaluation, and the result
            // is passed on.
            return rowInfoValue(rowInfoOf(userObject), column);
        }
        if (userObject instanceof Attributes que) {
            return symbolValue(que, column);
        }

        // Unrecognised node types are logged with their class and then shown as an aggregate of
        // their children.
        AppLog.printPair(ImpactTableModel.messages[3], userObject.getClass());
        return resultFor(node, column);
    }

    /**
     * Chooses how child values are combined: sum of impacts, maximum rank in fast mode, or sum of
     * results.
     */
    private Object resultFor(DefaultMutableTreeNode node, SymbolEntry column) {
        if (mode == ImpactMode.IMPACT) {
            return impactTotal(node, column);
        }
        if (analysis.isFastMode()) {
            return valueTotal(node, column);
        }
        return resultTotal(node, column);
    }

    /**
     * Recurses through valueFor for each child, so the total covers the whole subtree. Each child
     * value is cast to Quantity, so a child that yields another type throws, and getValueAt
     * catches it.
     */
    private Quantity impactTotal(DefaultMutableTreeNode node, SymbolEntry column) {
        int guard = ExtendedScoreEngine.guardTwo();
        Quantity total = Quantity.blank();
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            Quantity child = (Quantity) valueFor((DefaultMutableTreeNode) children.nextElement(), column);
            total = Quantity.add(analysis, total, child);
            if (guard == 0) {
                return total;
            }
        }
        return total;
    }

    /**
     * Starts from Rank.NONE and keeps Rank.max of the running total and each child's Rank, so the
     * node shows the highest rank among its children.
     */
    private Rank valueTotal(DefaultMutableTreeNode node, SymbolEntry column) {
        int guard = ExtendedScoreEngine.guardTwo();
        Rank total = Rank.NONE;
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            Rank child = (Rank) valueFor((DefaultMutableTreeNode) children.nextElement(), column);
            total = Rank.max(total, child);
            if (guard == 0) {
                return total;
            }
        }
        return total;
    }

    /**
     * Same summation as impactTotal, but used in slow non-impact mode, where the children yield
     * result Quantities.
     */
    private Quantity resultTotal(DefaultMutableTreeNode node, SymbolEntry column) {
        int guard = ExtendedScoreEngine.guardOne();
        Quantity total = Quantity.blank();
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
            total = Quantity.add(analysis, total, (Quantity) valueFor(child, column));
            if (guard != 0) {
                return total;
            }
        }
        return total;
    }

    /**
     * Asks the calculator for the scenario value with a null item, which is the value shown on
     * root rows.
     */
    private Object rootValue(SymbolEntry column) {
        if (mode == ImpactMode.IMPACT) {
            Quantity value = calculator.impactOf(settings, null, column);

            // Both null and an exact 0.0 become null, so the cell is blank instead of showing
            // zero. A value of 0.5 is returned as is.
            if (value == null || value.getDoubleValue() == 0.0d) {
                return null;
            }
            return value;
        }
        // A rank is returned as is, with no null or zero filtering, unlike the two Quantity
        // branches.
        if (analysis.isFastMode()) {
            // Get value at Cell
            return calculator.rankOf(settings, null, column);
        }
        Quantity value = calculator.resultOf(settings, null, column);
        if (value == null || value.getDoubleValue() == 0.0d) {
            return null;
        }
        return value;
    }

    /**
     * Same three-way choice as rootValue, but for a specific node, item and asset. The arguments
     * are passed to the calculator in the order received, so callers decide which slot gets the
     * table column.
     */
    private Object calculateCell(TreeNode6 que, TreeNode6 item, Asset asset, SymbolEntry column, SymbolEntry primary) {
        if (mode == ImpactMode.IMPACT) {
            Quantity value = calculator.impactOfItem(settings, que, item, asset, column, primary);

            if (value == null || value.getDoubleValue() == 0.0d) {
                return null;
            }
            return value;
        }
        if (analysis.isFastMode()) {
            return calculator.rankOfItem(settings, que, item, asset, column, primary);
        }
        Quantity value = calculator.resultOfItem(settings, que, item, asset, column, primary);
        if (value == null || value.getDoubleValue() == 0.0d) {
            return null;
        }
        return value;
    }

    private Object itemCellValue(ItemColumnRef ref, SymbolEntry column) {
        // Compared by identity. An ItemColumnRef shows a value only in the column of its own
        // symbol, and other columns are blank.
        if (column != ref.symbol()) {
            return null;
        }
        TreeNode6 item = ref.item();
        if (mode == ImpactMode.IMPACT) {
            Quantity value = calculator.impactOfItem(settings, item, null, null, column, null);

            if (value == null || value.getDoubleValue() == 0.0d) {
                return null;
            }
            return value;
        }
        if (analysis.isFastMode()) {
            return calculator.rankOfItem(settings, item, null, null, column, null);
        }
        Quantity value = calculator.resultOfItem(settings, item, null, null, column, null);
        if (value == null || value.getDoubleValue() == 0.0d) {
            return null;
        }
        return value;
    }

    /**
     * Tests fast mode before mode, unlike the other helpers. Impact mode yields a Quantity when
     * fast and a Double when slow. Only the CSV and HTML exporters reach this method.
     */
    private Object scopedValue(PlaceholderNodeB ref, SymbolEntry column) {
        if (analysis.isFastMode()) {
            if (mode == ImpactMode.IMPACT) {
                return scopedImpact(ref, column);
            }
            return scopedBoolean(ref, column);
        }
        if (mode == ImpactMode.IMPACT) {
            return scopedImpactDouble(ref, column);
        }
        return scopedResult(ref, column);
    }

    private Object componentValue(ComponentRef ref, SymbolEntry column) {
        SymbolEntry item = ref.symbol();
        // The Cell3 is looked up from the reference's item, symbol, scope and asset plus the
        // column. If there is no cell, the column is blank.
        Cell3 cell = calculator.cellFor(ref.item(), item, ref.scope(), ref.asset(), column);
        if (cell == null) {
            return null;
        }
        if (mode == ImpactMode.IMPACT) {
            return cell.impactResult(settings);
        }
        if (analysis.isFastMode()) {
            return cell.fastResult(settings);
        }
        return cell.defaultResult(settings);
    }

    private Object matchValue(MatchRef ref, SymbolEntry column) {
        int guard = ExtendedScoreEngine.guardTwo();
        SymbolEntry item = ref.symbol();
        // Returns the first Cell3 in the match list whose key equals ref.key(). A null or empty
        // list, or no equal key, gives a blank cell.
        List matchingItems = calculator.matchesFor(ref.item(), item, ref.scope(), column);
        if (matchingItems == null || matchingItems.size() == 0) {
            return null;
        }
        for (Object o : matchingItems) {
            Cell3 cell = (Cell3) o;
            if (cell.key().equals(ref.key())) {
                if (mode == ImpactMode.IMPACT) {
                    return cell.impactResult(settings);
                }
                if (analysis.isFastMode()) {
                    return cell.fastResult(settings);
                }
                return cell.defaultResult(settings);
            }
            if (guard == 0) {
                break;
            }
        }
        return null;
    }

    private Object rowValue(RowRef ref, SymbolEntry column) {
        Item item = ref.item();
        if (mode == ImpactMode.IMPACT) {
            // The item's code is compared with the column by identity. Non-matching columns get a
            // blank Quantity or Grade.UNRATED instead of null, so this helper never returns null.
            if (item.getCode() == column) {
                return item.createStyle(settings);
            }

            return Quantity.blank();
        }
        if (analysis.isFastMode()) {
            if (item.getCode() == column) {
                return item.createWeight(settings);
            }

            return Grade.UNRATED;
        }
        if (item.getCode() == column) {
            return item.createTextStyle(settings);
        }

        return Quantity.blank();
    }

    private Object indirectValue(IndirectRef ref, SymbolEntry column) {
        // Unlike componentValue, the column itself fills the symbol slot of the lookup, so each
        // column searches for its own symbol.
        SymbolEntry item = column;
        Cell3 cell = calculator.cellFor(ref.item(), item, ref.scope(), ref.asset(), column);
        if (cell == null) {
            return null;
        }
        if (mode == ImpactMode.IMPACT) {
            return cell.impactResult(settings);
        }
        if (analysis.isFastMode()) {
            return cell.fastResult(settings);
        }
        return cell.defaultResult(settings);
    }

    private Object directValue(DirectRef ref, SymbolEntry column) {
        int guard = ExtendedScoreEngine.guardTwo();
        SymbolEntry item = column;
        // Same search as matchValue, but the column fills the symbol slot and cells are matched
        // against ref.entry() instead of a key.
        List matchingItems = calculator.matchesFor(ref.item(), item, ref.scope(), column);
        if (matchingItems == null || matchingItems.size() == 0) {
            return null;
        }
        for (Object o : matchingItems) {
            Cell3 cell = (Cell3) o;
            if (cell.key().equals(ref.entry())) {
                if (mode == ImpactMode.IMPACT) {
                    return cell.impactResult(settings);
                }
                if (analysis.isFastMode()) {
                    return cell.fastResult(settings);
                }
                return cell.defaultResult(settings);
            }
            if (guard == 0) {
                break;
            }
        }
        return null;
    }

    private Object rowInfoValue(Cell4 rowInfo, SymbolEntry column) {
        // If rowLookup has no Item for this row and column, the cell is blank. Otherwise the Item
        // builds the mode-specific value.
        Item item = rowLookup.lookupResult(rowInfo, column);
        if (item == null) {
            return null;
        }
        if (mode == ImpactMode.IMPACT) {
            return item.createStyle(settings);
        }
        if (analysis.isFastMode()) {
            return item.createWeight(settings);
        }
        return item.createTextStyle(settings);
    }

    private Object symbolValue(Attributes attributes, SymbolEntry column) {
        // Values come from the object's own entry for the column, so no calculator is involved.
        ItemResult result = attributes.getEntry(column);
        if (result == null) {
            return null;
        }
        if (mode == ImpactMode.IMPACT) {
            return result.createStyle(settings);
        }
        if (analysis.isFastMode()) {
            return result.createWeight(settings);
        }
        return result.createTextStyle(settings);
    }

    private Quantity scopedImpact(PlaceholderNodeB ref, SymbolEntry column) {
        // In all four scoped helpers, ref.symbol() fills the column slot and the table column goes
        // into the primary slot.
        SymbolEntry primary = ref.symbol();
        return calculator.impactOfItem(settings, ref.first(), ref.second(), null, primary, column);
    }

    private Double scopedImpactDouble(PlaceholderNodeB ref, SymbolEntry column) {
        SymbolEntry primary = ref.symbol();
        Quantity value = calculator.impactOfItem(settings, ref.first(), ref.second(), null, primary, column);
        // Returns the Quantity's double value instead of the Quantity. This is the only scoped
        // variant that does not return the calculator's object.
        return value.getDoubleValue();
    }

    private Rank scopedBoolean(PlaceholderNodeB ref, SymbolEntry column) {
        SymbolEntry primary = ref.symbol();
        // Returns the Rank from rankOfItem unchanged.
        return calculator.rankOfItem(settings, ref.first(), ref.second(), null, primary, column);
    }

    private Quantity scopedResult(PlaceholderNodeB ref, SymbolEntry column) {
        SymbolEntry primary = ref.symbol();
        return calculator.resultOfItem(settings, ref.first(), ref.second(), null, primary, column);
    }

    /**
     * Writes data to a file
     */
    void exportTo(String format, File destination) throws FileNotFoundException, UnsupportedEncodingException {
        // A format equal to messages[9] exports the whole workspace through ProjectExporter and
        // ignores tree rows and selection. An HTML format equal to messages[10] or any other
        // string goes through the row-based writers.
        int guard = ExtendedScoreEngine.guardTwo();

        if (format.equals(ImpactTableModel.messages[9])) {
            CompactMarkupWriter writer = new CompactMarkupWriter(destination, ImpactTableModel.messages[12], analysis);
            ProjectExporter.writeRows(writer, analysis, null, null);
            writer.close();
            return;
        }

        // Every format other than the compact markup one reaches this writer, and any string other
        // than messages[10] ends up as CSV.
        PrintWriter writer = new EncodedFilePrintWriter(destination, ImpactTableModel.messages[13]);

        List<DefaultMutableTreeNode> rows = new ArrayList<>();
        // With no selection, the export takes the visible rows in display order. Otherwise it
        // takes the selected nodes plus their ancestors.
        if (selectedNodes.isEmpty()) {
            for (int row = 0, rowCount = tree.getRowCount(); row < rowCount; ++row) {
                rows.add(nodeAtRow(row));
                if (guard == 0) {
                    break;
                }
            }
        } else {
            collectNodes(rows);
        }

        if (format.equals(ImpactTableModel.messages[10])) {
            writeHtml(rows, writer);
        } else {
            writeCsv(rows, writer);
        }

        writer.close();
    }

    /**
     * Two preorder passes over the tree model. The first adds each selected node found under the
     * root, together with all its ancestors, to nodeSet. The second copies the nodeSet members
     * into the list in preorder, so parents come before children. Example: selecting leaf C under
     * B under root A yields A, B, C.
     */
    private void collectNodes(List<DefaultMutableTreeNode> vulnerabilities) {
        int guard = ExtendedScoreEngine.guardTwo();
        try {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();

            // Seeded with the selection, and the HashSet removes duplicate shared ancestors.
            // Selected nodes outside the root's subtree are in the set but never emitted, because
            // the second pass only walks the root's subtree.
            Set<DefaultMutableTreeNode> nodeSet = new HashSet<>(selectedNodes);
            Enumeration descendants = root.preorderEnumeration();
            while (descendants.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) descendants.nextElement();
                if (selectedNodes.contains(node)) {
                    while (node != null) {
                        nodeSet.add(node);
                        try {
                            // getParent returns null at the root, which ends the ancestor walk.
                            node = (DefaultMutableTreeNode) node.getParent();
                        } catch (Exception e) {
                            break;
                        }
                        if (guard == 0) {
                            break;
                        }
                    }
                }
                if (guard == 0) {
                    break;
                }
            }
            descendants = root.preorderEnumeration();
            while (descendants.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) descendants.nextElement();
                if (nodeSet.contains(node)) {
                    vulnerabilities.add(node);
                }
                if (guard == 0) {
                    break;
                }
            }
        } catch (Exception e) {
            AppLog.printError(e);
        }
    }

    /**
     * Column 0 is left out of the header because the checkbox has no CSV form. close() is called
     * after the header and after every row, and the same report keeps being written to afterwards.
     */
    private void writeCsv(List<DefaultMutableTreeNode> rows, PrintWriter writer) {
        int guard = ExtendedScoreEngine.guardOne();
        ReportWriter4 report = new ReportWriter4(writer, analysis);
        for (int column = 1; column < columnNames.length; ++column) {
            report.writeString(columnNames[column]);
            if (guard != 0) {
                break;
            }
        }
        report.close();

        for (DefaultMutableTreeNode node : rows) {
            writeCsvRow(report, node.getUserObject());
            if (guard != 0) {
                break;
            }
        }
    }

    // Writes one CSV row for the user object of a tree node
    private void writeCsvRow(ReportWriter4 fieldIterator, Object userObject) {
        // Each node type writes its label at its own field index (0, 1, 2 or 3), which indents the
        // CSV by tree depth. Data values then follow for columns 2 and up.
        int guard = ExtendedScoreEngine.guardOne();

        if (userObject instanceof TreeNode6 que) {
            fieldIterator.writeIndexedString(ImpactTableModel.LABEL_COLUMN, que.toString());

            // Nodes with children get only a label line, and their values are not written.
            if (que.hasChildren()) {
                fieldIterator.close();
                return;
            }
            writeCsvValues(que, null, null, fieldIterator);
            fieldIterator.close();
            return;
        }
        if (userObject instanceof IdPair entry) {
            TreeNode6 item = entry.getSecond();
            fieldIterator.writeIndexedString(ImpactTableModel.VALUE_COLUMN, item.toString());

            if (item.hasChildren()) {
                fieldIterator.close();
                return;
            }
            writeCsvValues(entry.getFirst(), item, null, fieldIterator);
            fieldIterator.close();
            return;
        }
        if (userObject instanceof IndirectRef ref) {
            // The asset label goes in field 2, followed by one indirectValue per data column.
            fieldIterator.writeIndexedString(2, ref.asset().getLabel());

            for (int column = 2; column < columnCount; ++column) {
                fieldIterator.writeObject(indirectValue(ref, columnAt(column)));
                if (guard != 0) {
                    return;
                }
                if (guard != 0) {
                    break;
                }
            }
            fieldIterator.close();
            return;
        }
        if (userObject instanceof DirectRef ref) {
            fieldIterator.writeIndexedString(2, ref.entry().getLabel());

            for (int column = 2; column < columnCount; ++column) {
                fieldIterator.writeObject(directValue(ref, columnAt(column)));
                if (guard != 0) {
                    return;
                }
                if (guard != 0) {
                    break;
                }
            }
            fieldIterator.close();
            return;
        }
        if (rowInfoOf(userObject) != null) {
            Cell4 rowInfo = rowInfoOf(userObject);
            // A Cell4 row passes its address as the item and its column as the asset, with no
            // first node.
            TreeNode6 que = rowInfo.getAddress();
            Asset asset = rowInfo.getColumn();
            fieldIterator.writeIndexedString(2, asset.getLabel());

            writeCsvValues(null, que, asset, fieldIterator);
            fieldIterator.close();
            return;
        }
        if (userObject instanceof ItemColumnRef ref) {
            // The label is the symbol's full text. Every data column is written, but only the
            // symbol's own column holds a value.
            fieldIterator.writeIndexedString(ImpactTableModel.VALUE_COLUMN, ref.symbol().getFullText());

            for (int column = 2; column < columnCount; ++column) {
                fieldIterator.writeObject(itemCellValue(ref, columnAt(column)));
                if (guard != 0) {
                    return;
                }
                if (guard != 0) {
                    break;
                }
            }
            fieldIterator.close();
            return;
        }
        if (userObject instanceof PlaceholderNodeB entry) {
            TreeNode6 item = entry.second();
            fieldIterator.writeIndexedString(2, item.toString());
            if (item.hasChildren()) {
                fieldIterator.close();
                return;
            }

            for (int column = 2; column < columnCount; ++column) {
                fieldIterator.writeObject(scopedValue(entry, columnAt(column)));
                if (guard != 0) {
                    return;
                }
                if (guard != 0) {
                    break;
                }
            }
            fieldIterator.close();
            return;
        }
        if (userObject instanceof ComponentRef ref) {
            // Component rows are the deepest level and put their asset label in field 3.
            fieldIterator.writeIndexedString(3, ref.asset().getLabel());

            for (int column = 2; column < columnCount; ++column) {
                SymbolEntry primary = columnAt(column);
                Object value = componentValue(ref, primary);
                fieldIterator.writeObject(value);
                if (guard != 0) {
                    return;
                }
                if (guard != 0) {
                    break;
                }
            }
            fieldIterator.close();
            return;
        }

        // Unknown types are only logged. Nothing is written and the row is not closed.
        AppLog.printPair(ImpactTableModel.messages[6], userObject.getClass());
    }

    /**
     * Writes one calculateCell value per data column with no primary symbol. The caller closes the
     * row.
     */
    private void writeCsvValues(TreeNode6 que, TreeNode6 item, Asset asset, ReportWriter4 fieldIterator) {
        int guard = ExtendedScoreEngine.guardTwo();
        for (int column = 2; column < columnCount; ++column) {
            Object value = calculateCell(que, item, asset, columnAt(column), null);
            fieldIterator.writeObject(value);
            if (guard == 0) {
                break;
            }
        }
    }

    /**
     * The title is messages[4] in impact mode and messages[5] otherwise. The subtitle is
     * messages[1] when the scenario is the none scenario, and the scenario's full name otherwise.
     */
    private void writeHtml(List<DefaultMutableTreeNode> rows, PrintWriter writer) {
        int guard = ExtendedScoreEngine.guardTwo();
        HtmlReportWriter emitter = new HtmlReportWriter(writer);
        if (mode == ImpactMode.IMPACT) {
            emitter.beginHeading(1, Messages.cased(ImpactTableModel.messages[4], TextCase.Sentence));
            if (guard == 0) {
                emitter.beginHeading(1, Messages.cased(ImpactTableModel.messages[5], TextCase.Sentence));
            }
        } else {
            emitter.beginHeading(1, Messages.cased(ImpactTableModel.messages[5], TextCase.Sentence));
        }

        if (TreeNode4.isNone(settings)) {
            emitter.endHeading(2, Messages.cased(ImpactTableModel.messages[1], TextCase.Sentence));
            if (guard == 0) {
                emitter.endHeading(2, settings.getFullName());
            }
        } else {
            emitter.endHeading(2, settings.getFullName());
        }

        // The layout covers columns from the tree column through the last symbol column.
        int textColumn = columnNames.length - 1;
        emitter.setFormat(new PageLayout(1.0d, ImpactTableModel.VALUE_COLUMN, textColumn, "", ImpactTableModel.messages[8], ImpactTableModel.messages[11]));

        emitter.startTable();
        // The header row starts at the tree column and leaves out the checkbox column, as the CSV
        // header does.
        for (int column = VALUE_COLUMN; column < columnNames.length; ++column) {
            emitter.writeElement(columnNames[column]);
            if (guard == 0) {
                break;
            }
        }
        emitter.endTable();

        // Each exported node is wrapped in its own startTable/endTable pair.
        for (DefaultMutableTreeNode node : rows) {
            Object userObject = node.getUserObject();
            emitter.startTable();
            writeHtmlRow(emitter, userObject);
            emitter.endTable();
            if (guard == 0) {
                return;
            }
        }
        emitter.startList();
        // Flushes the emitter. The underlying PrintWriter is closed later by exportTo.
        emitter.flush();
    }

    // Writes one HTML row for the user object of a tree node
    private void writeHtmlRow(HtmlReportWriter html, Object userObject) {
        int guard = ExtendedScoreEngine.guardTwo();
        if (userObject instanceof TreeNode6 order) {
            // Indentation text comes from html.textAt(level * 2), with levels 0 to 3 matching the
            // CSV field indexes. A component row, for example, uses textAt(6).
            html.writeAltElement(html.textAt(ImpactTableModel.LABEL_COLUMN * 2) + order.toString());
            if (order.hasChildren()) {
                return;
            }
            writeHtmlValues(html, order, null, null);
            return;
        }
        if (userObject instanceof IdPair entry) {
            TreeNode6 item = entry.getSecond();
            html.writeAltElement(html.textAt(ImpactTableModel.VALUE_COLUMN * 2) + item.toString());
            if (item.hasChildren()) {
                return;
            }
            writeHtmlValues(html, entry.getFirst(), item, null);
            return;
        }

        if (userObject instanceof IndirectRef ref) {
            Asset asset = ref.asset();
            html.writeAltElement(html.textAt(2 * 2) + asset.getLabel());

            for (int column = 2; column < columnCount; ++column) {
                SymbolEntry primary = columnAt(column);
                Object value = indirectValue(ref, primary);
                ResultTreeBuilder.renderValue(html, value);
                if (guard == 0) {
                    return;
                }
            }
            return;
        }

        if (userObject instanceof DirectRef ref) {
            AbstractItem item = ref.entry();
            html.writeAltElement(html.textAt(2 * 2) + item.getLabel());

            for (int column = 2; column < columnCount; ++column) {
                SymbolEntry primary = columnAt(column);
                Object value = directValue(ref, primary);
                ResultTreeBuilder.renderValue(html, value);
                if (guard == 0) {
                    return;
                }
            }
            return;
        }

        // Same Cell4 handling as the CSV writer: address as the item, column as the asset,
        // labelled by the asset.
        if (rowInfoOf(userObject) != null) {
            Cell4 rowInfo = rowInfoOf(userObject);
            TreeNode6 que = rowInfo.getAddress();
            Asset asset = rowInfo.getColumn();
            html.writeAltElement(html.textAt(2 * 2) + asset.getLabel());
            writeHtmlValues(html, null, que, asset);
            return;
        }

        if (userObject instanceof ItemColumnRef ref) {
            SymbolEntry primary = ref.symbol();
            html.writeAltElement(html.textAt(ImpactTableModel.VALUE_COLUMN * 2) + primary.getFullText());

            for (int column = 2; column < columnCount; ++column) {
                Object value = itemCellValue(ref, columnAt(column));
                ResultTreeBuilder.renderValue(html, value);
                if (guard == 0) {
                    return;
                }
            }
            return;
        }

        if (userObject instanceof PlaceholderNodeB entry) {
            TreeNode6 item = entry.second();
            html.writeAltElement(html.textAt(2 * 2) + item.toString());
            if (item.hasChildren()) {
                return;
            }

            for (int column = 2; column < columnCount; ++column) {
                Object value = scopedValue(entry, columnAt(column));
                ResultTreeBuilder.renderValue(html, value);
                if (guard == 0) {
                    return;
                }
            }
            return;
        }

        if (userObject instanceof ComponentRef ref) {
            Asset asset = ref.asset();
            html.writeAltElement(html.textAt(3 * 2) + asset.getLabel());

            for (int column = 2; column < columnCount; ++column) {
                Object value = componentValue(ref, columnAt(column));
                ResultTreeBuilder.renderValue(html, value);
                if (guard == 0) {
                    return;
                }
            }
            return;
        }
        // Unknown node types are logged with their class, and nothing is rendered.
        AppLog.printPair(ImpactTableModel.messages[0], userObject.getClass());
    }

    /**
     * Renders one calculateCell value per data column, with no primary symbol, through
     * ResultTreeBuilder.renderValue.
     */
    private void writeHtmlValues(HtmlReportWriter html, TreeNode6 que, TreeNode6 item, Asset asset) {
        int guard = ExtendedScoreEngine.guardOne();
        for (int column = 2; column < columnCount; ++column) {
            SymbolEntry column2 = columnAt(column);
            Object value = calculateCell(que, item, asset, column2, null);
            ResultTreeBuilder.renderValue(html, value);
            if (guard != 0) {
                return;
            }
        }
    }

    /**
     * Looked up only by fixed indexes in this class, for log labels, export format names, writer
     * arguments and headings. It is filled once by the static initializer below.
     */
    private static final String[] messages;

    static {
        String[] decoded = new String[14];
        int idx = 0;
        String text = "";
        int ctr = text.length();
        char salt = 36;
        int i = -1;
        int xorKey = 4;
        boolean secondPart = false;
        while (true) {
            if (text.isEmpty()) break;
            i++;
            char[] bytes = text.substring(i, i + salt).toCharArray();
            int j = 0;
            // each chunk gets at least one character decoded
            do {
                bytes[j] = (char) (bytes[j] ^ (xorKey ^ getKey(j)));
                j++;
            } while (j < bytes.length);
            decoded[idx++] = new String(bytes).intern();
            i += salt;
            if (i < ctr) {
                salt = text.charAt(i);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second encoded block
            text = "";
            ctr = text.length();
            salt = 5;
            i = -1;
            xorKey = 73;
            secondPart = true;
        }
        messages = decoded;
    }

    /**
     * Returns one of seven constants chosen by i modulo 7. It is used only by the static
     * initializer above.
     */
    private static int getKey(int i) {
        switch (i % 7) {
            case 0: return 94;
            case 1: return 57;
            case 2: return 91;
            case 3: return 111;
            case 4: return 32;
            case 5: return 82;
            default: return 86;
        }
    }
}
