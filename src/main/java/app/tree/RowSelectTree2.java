/*
 * Tree that doubles as a JTable cell renderer. Every table row paints the same tree, shifted up so
 * that only that row's tree row shows. Clicks on the table update a BitSet of selected rows, which
 * is mirrored into both the table and the tree, and anchor remembers the last clicked row for
 * Shift ranges. setRowHeight must receive the table's row height, because setBounds and paint use
 * it to size and offset the tree.
 */
package app.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.BitSet;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

public class RowSelectTree2 extends ExpandingTree implements TableCellRenderer {

    /**
     * -1 means there is no anchor yet, so the first Shift-click selects only its own row.
     */
    private int anchor = -1;
    private int rowHeight;

    public RowSelectTree2(Workspace workspace, DefaultMutableTreeNode root) {
        super(workspace, root);
    }

    /**
     * Returns true only for clicks other than single clicks, which toggle the row's expansion;
     * single clicks return false.
     */
    public boolean handleClick(MouseEvent e, JTable table, int row) {
        int[] guard = ExpandingTree.getGuard();
        // When getGuard returns null, a Ctrl-click toggles the row in the selection and leaves the
        // other rows as they are.
        if (e.getClickCount() == 1) {
            if (e.isControlDown()) {
                if (selection.get(row)) {
                    selection.clear(row);
                    if (guard == null) {
                        applySelection(table, selection);
                        anchor = row;
                        return false;
                    }
                }
                selection.set(row);
                if (guard == null) {
                    applySelection(table, selection);
                    anchor = row;
                    return false;
                }
            }
            // Shift-click replaces the selection with the inclusive range between anchor and row.
            // Anchor 2 with row 5 gives flip(2, 6), and anchor 5 with row 2 gives the same flip(2,
            // 6), so rows 2 to 5 are set either way.
            if (e.isShiftDown()) {
                selection.clear();
                if (anchor < 0) {
                    selection.set(row);
                    if (guard == null) {
                        applySelection(table, selection);
                        anchor = row;
                        return false;
                    }
                }
                if (anchor < row) {
                    selection.flip(anchor, row + 1);
                    if (guard == null) {
                        applySelection(table, selection);
                        anchor = row;
                        return false;
                    }
                }
                selection.flip(row, anchor + 1);
                if (guard != null) {
                    selection.clear();
                    selection.set(row);
                }
            } else {
                selection.clear();
                selection.set(row);
            }
            applySelection(table, selection);
            anchor = row;
            return false;
        }
        // Any other click count, such as a double click, selects only this row and then toggles it
        // between expanded and collapsed.
        selection.clear();
        selection.set(row);
        applySelection(table, selection);
        if (isExpanded(row)) {
            collapseRow(row);
            if (guard == null) return true;
        }
        expandRow(row);
        return true;
    }

    /**
     * Also moves anchor to this row, so a following Shift-click ranges from here.
     */
    public void selectRow(JTable table,int row) {
        selection.clear();
        selection.set(row);
        applySelection(table, selection);
        anchor = row;
    }

    /**
     * Both selections are cleared first, then each set bit is added to the table and the tree as a
     * single row. Table row i and tree row i are treated as the same row. The loop goes on only
     * while getGuard returned null.
     */
    private void applySelection(JTable table, BitSet selection) {
        int[] guard = ExpandingTree.getGuard();
        table.clearSelection();
        int[] guard2 = guard;
        clearSelection();
        int i = -1;
        do {
            i = selection.nextSetBit(i + 1);
            if (i < 0) break;
            table.addRowSelectionInterval(i,i);
            addSelectionRow(i);
            if (guard2 == null) continue;
            break;
        } while (true);
        table.repaint();
    }

    @Override
    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
        super.setRowHeight(rowHeight);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The requested y and height are ignored: the renderer is placed at the top with one row's
        // height, so only one tree row fits.
        super.setBounds(x, 0, width, rowHeight);
    }

    @Override
    public void paint(Graphics g) {
        // The background alternates by table row parity: index 0 of Messages.rowColors for even
        // rows and index 1 for odd rows.
        g.setColor(Messages.rowColors[row & 1]);
        Rectangle bounds = getBounds();
        int width = bounds.width;
        int height = bounds.height;
        g.fillRect(0,0, width, height);
        // Moving up by row times rowHeight brings that tree row to the top; for row 3 with height
        // 20, the tree is drawn 60 pixels higher.
        g.translate(0, -row * rowHeight );
        super.paint(g);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Only the row index is kept for paint; value, selection and focus are not used here.
        this.row = row;
        return this;
    }
    private int row;
    private BitSet selection = new BitSet();
}
