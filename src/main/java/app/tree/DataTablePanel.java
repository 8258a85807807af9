/*
 * Builds a panel that shows a result table driven by a ResultTableModel inside a scroll pane, and
 * chooses how each column is drawn. Renderers are set first by value class and then per column,
 * and per-column renderers win over class defaults. Columns are looked up by model index while the
 * column model is walked by view index, so the loop converts between the two. The static
 * accessors, which take the panel as an argument, expose its session, table, model, settings and
 * edit flag.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

/**
 * Shows a table of results and picks a cell renderer for each column.
 */
class DataTablePanel extends JPanel {

    /**
     * Set to the negation of Workspace.isUnrestricted; the commit key binding in the constructor
     * is installed only when this is false.
     */
    private final boolean editable;
    private final Workspace session;
    private final Node2 settings;
    private final RowHeightTable table;
    private final ResultTableModel tableModel;
    /**
     * Border layout constraint for the scroll pane, built once by the static initializer.
     */
    private static final String layoutConstraint;

    // Decodes the layout constraint once at class load.
    static {
        // Each char is XORed with 111 ^ key, where the key cycles through seven values by
        // position; the length check guards the do-while, which would otherwise index an empty
        // array.
        char[] chars = "".toCharArray();
        int pos = 0;
        do {
            if (chars.length == 0) break;
            int key;
            switch (pos % 7) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 20;
                    break;
                case 4:
                    key = 72;
                    break;
                case 5:
                    key = 120;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (111 ^ key));
            pos++;
        } while (pos < chars.length);
        layoutConstraint = new String(chars).intern();
    }

    DataTablePanel(Workspace session, Map<TreeNode5, BaseEvaluator> columnMap,
                   Node2 settings) {
        super(new BorderLayout());
        // Read once before the renderer loop, which checks it on every pass.
        String[] sharedStrings = Node2.getSharedStrings();

        this.session = session;
        this.settings = settings;
        editable = !Workspace.isUnrestricted(session);

        // The model receives both the registry taken from the settings and the settings object
        // itself.
        tableModel = new ResultTableModel(session, columnMap, settings.getRegistry(), settings);
        table = new RowHeightTable(tableModel);
        int rowHeight = UiTheme.getTitleSize();
        table.applyRowHeight(rowHeight);
        table.setGridColor(Color.LIGHT_GRAY);
        table.setCellSelectionEnabled(true);
        // With cell selection on, this limits a selection to one contiguous block of cells.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.addMouseListener(new DataTableMouseListener(this, null));
        table.getTableHeader().setReorderingAllowed(false);

        if (!editable) {
            KeyUtil.bindCommit(table, new DataTableKeyAction(this));
        }

        TableColumnModel columnModel = table.getColumnModel();
        int columnCount = columnModel.getColumnCount();
        // Class defaults apply only to columns without their own renderer; the per-column
        // renderers set below take precedence.
        table.setDefaultRenderer(String.class, new PlainCellRenderer(0));
        table.setDefaultRenderer(ItemSet.class, new PlainCellRenderer(0));
        table.setDefaultRenderer(Decision.class, new PlainCellRenderer(0));
        table.setDefaultRenderer(CreditRating.class,
                new ValueCellRenderer(tableModel));
        columnModel.getColumn(tableModel.textColumn)
                .setCellRenderer(new PlainCellRenderer(0));
        columnModel.getColumn(tableModel.altColumn)
                .setCellRenderer(new AltCellRenderer());
        // Leaving the loop early on shared strings always removes the extended column.
        boolean interrupted = false;
        // The column model is indexed by view position but the model lookups take model indices; a
        // column that is both an enum and a value column ends with ValueCellRenderer because it is
        // set second.
        for (int col = 0; col < columnCount; col++) {
            int modelIndex = table.convertColumnIndexToModel(col);
            if (sharedStrings != null) {
                interrupted = true;
                break;
            }
            if (tableModel.getEnumColumn(modelIndex) != null) {
                columnModel.getColumn(col).setCellRenderer(new EnumTableCellRenderer());
            }
            if (tableModel.getValueColumn(modelIndex) != null) {
                columnModel.getColumn(col)
                        .setCellRenderer(new ValueCellRenderer(tableModel));
            }
        }
        // Removal happens after the loop because columnCount was captured earlier; removing a
        // column first would make getColumn(col) run past the end.
        if (interrupted || !EditionConfig.isExtended()) {
            TableColumnRemover.removeColumn(table, tableModel.extendedColumn);
        }

        // Placing the table in a JScrollPane is what makes its header appear.
        add(new JScrollPane(table), layoutConstraint);
    }

    static Workspace getSession(DataTablePanel panel) {
        return panel.session;
    }

    static RowHeightTable getTable(DataTablePanel panel) {
        return panel.table;
    }

    static ResultTableModel getTableModel(DataTablePanel panel) {
        return panel.tableModel;
    }

    static boolean isEditable(DataTablePanel panel) {
        return panel.editable;
    }

    static Node2 getSettings(DataTablePanel panel) {
        return panel.settings;
    }
}
