/*
 * Builds a Swing editor for a list of items. The constructor wraps an ItemTableModel in a
 * StopEditTable and fixes row height, grid colour, selection mode and the widths of the first
 * three columns. createPanel puts the table in a scroll pane and, unless the panel is read-only,
 * adds a toolbar. Each toolbar action is given this panel and reaches back through the
 * package-level static accessors for the table, model, source and read-only flag. stopEditing
 * commits any cell edit in progress.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

public class AllocationTablePanel {
    /**
     * Returned to the action classes by sourceOf.
     */
    private final Attributes2 source;
    /**
     * Fixed at construction; it is passed to the model and decides in createPanel whether a
     * toolbar is added.
     */
    private final boolean readOnly;
    private JTable table;
    private ItemTableModel model;
    /**
     * Interned strings filled once by the static block below; by use, entries 0 and 2 are
     * BorderLayout positions for the toolbar and scroll pane, entry 1 is a UIManager colour key
     * and entry 3 a table client property key.
     */
    private static final String[] labels;

    static {
        String[] decoded = new String[4];
        int[] mask = {68, 54, 11, 15, 115, 98, 91};
        // Both unpack calls share one array, and the second starts at the count the first
        // returned, so their segments land in consecutive slots.
        int count = unpack(decoded, 0, "", 5, 90, mask);
        unpack(decoded, count, "", 6, 15, mask);
        labels = decoded;
    }

    /* Decodes the length-prefixed segments of packed into target, starting at index count. */
    private static int unpack(String[] target, int count, String packed, int length, int key, int[] mask) {
        int start = 0;
        while (true) {
            if (packed.isEmpty()) return count;
            // Takes the next segment of the current length.
            char[] chars = packed.substring(start, start + length).toCharArray();
            int pos = 0;
            do {
                // Each char is XORed with key combined with a mask entry that cycles every seven
                // positions; with key 90 and mask[0] 68, the first char is XORed with 90 ^ 68 =
                // 30.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            // Interning makes equal decoded strings share one instance.
            target[count++] = new String(chars).intern();
            start += length;
            if (start >= packed.length()) {
                return count;
            }
            // After the first segment, each segment is preceded by one char whose code is its
            // length, and start then skips that char.
            length = packed.charAt(start);
            start++;
        }
    }

    public AllocationTablePanel(Attributes2 itemContext, Attributes2 source, boolean readOnly) {
        this.source = source;
        this.readOnly = readOnly;
        // The model, not this panel, holds the item context and applies the read-only flag to
        // cells.
        this.model = new ItemTableModel(itemContext, readOnly);
        this.table = new StopEditTable(this, this.model);
        // getTable reapplies the same theme size on each call.
        int rowHeight = UiTheme.getTitleSize();
        this.table.setRowHeight(rowHeight);
        this.table.setGridColor(Color.LIGHT_GRAY);
        // Marks the table with a Boolean client property.
        this.table.putClientProperty(labels[3], Boolean.TRUE);
        // Columns cannot be dragged into a new order, and clicks select whole rows rather than
        // single cells.
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.setColumnSelectionAllowed(false);
        this.table.setRowSelectionAllowed(true);
        TableColumnModel columnModel = this.table.getColumnModel();
        // Assumes the model has at least three columns; an index past the last column throws.
        columnModel.getColumn(0).setPreferredWidth(40);
        columnModel.getColumn(1).setPreferredWidth(120);
        columnModel.getColumn(2).setPreferredWidth(400);
    }

    public JPanel createPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(this.table);
        panel.add(scrollPane, labels[2]);
        if (!this.readOnly) {
            JToolBar toolBar = createToolBar();
            panel.add(toolBar, labels[0]);
        }
        return panel;
    }

    public JTable getTable() {
        int rowHeight = UiTheme.getTitleSize();
        this.table.setRowHeight(rowHeight);
        return this.table;
    }

    /**
     * Buttons come in three groups separated by 10-pixel struts: insert and duplicate, move up and
     * down, then clear and remove. Each call builds new actions.
     */
    public JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        // The background colour is looked up from the current look and feel.
        toolBar.setBackground(UIManager.getColor(labels[1]));
        // The toolbar cannot be dragged out of the panel.
        toolBar.setFloatable(false);
        toolBar.add(newInsertAction());
        toolBar.add(newDuplicateAction());
        toolBar.add(Box.createHorizontalStrut(10));
        toolBar.add(newMoveUpAction());
        toolBar.add(newMoveDownAction());
        toolBar.add(Box.createHorizontalStrut(10));
        toolBar.add(newClearAction());
        toolBar.add(newRemoveAction());
        return toolBar;
    }

    /**
     * Each factory returns a new action bound to this panel, so two calls never return the same
     * object.
     */
    public Action newInsertAction() {
        return new InsertAction(this);
    }

    public Action newDuplicateAction() {
        return new DuplicateAction(this);
    }

    public Action newMoveUpAction() {
        return new MoveUpAction(this);
    }

    public Action newMoveDownAction() {
        return new MoveDownAction(this);
    }

    public Action newClearAction() {
        return new ClearAction(this);
    }

    public Action newRemoveAction() {
        return new RemoveAction(this);
    }

    public Attributes2 getSource() {
        return this.model.getItems();
    }

    public boolean isReadOnly() {
        return this.model.isDirty();
    }

    /**
     * The editing row is read before the edit stops. stopCellEditing commits the value to the
     * model, and the row is then selected again so the selection stays on the edited row.
     */
    public void stopEditing() {
        if (this.table.isEditing()) {
            int row = this.table.getEditingRow();
            this.table.getCellEditor().stopCellEditing();
            this.table.setRowSelectionInterval(row, row);
        }
    }

    /**
     * Package-level accessors give the action classes the panel's private state.
     */
    static boolean readOnlyOf(AllocationTablePanel allocationTablePanel) {
        return allocationTablePanel.readOnly;
    }

    static JTable tableOf(AllocationTablePanel allocationTablePanel) {
        return allocationTablePanel.table;
    }

    static ItemTableModel modelOf(AllocationTablePanel allocationTablePanel) {
        return allocationTablePanel.model;
    }

    static Attributes2 sourceOf(AllocationTablePanel allocationTablePanel) {
        return allocationTablePanel.source;
    }
}
