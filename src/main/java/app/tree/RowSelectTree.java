/*
 * A JTree used as a JTable cell renderer, so each table row paints one row of the tree. Row
 * selection is kept in a BitSet and mirrored to both the table and the tree. handleRowClick and
 * selectRow update the set and the anchor, and then applySelection copies the set into both
 * components. getTableCellRendererComponent records the row being rendered, and paint shifts the
 * whole tree so that only that row shows in the cell.
 */
package app.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.BitSet;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

public class RowSelectTree
extends JTree
implements TableCellRenderer {
	private BitSet selectedRows;
	private int rowHeight;
	private int rowIndex;
	/**
	 * The last clicked row, used for shift ranges; it is -1 until the first click, and while it is
	 * -1 a shift click selects only the target.
	 */
	private int anchorRow = -1;

	public RowSelectTree(DefaultMutableTreeNode root) {
		super(root);
		selectedRows = new BitSet();
	}
	
	/**
	 * A single click with Ctrl toggles one row, with Shift selects the inclusive range from the
	 * anchor, and otherwise selects only the target. Any other click count selects the row,
	 * toggles its expansion and returns true. Only that multi-click path leaves the anchor
	 * unchanged.
	 */
	public boolean handleRowClick(MouseEvent e, JTable table, int targetRow) {
		if(e.getClickCount() == 1) {
			if(e.isControlDown()) {
				if(selectedRows.get(targetRow)) {
					selectedRows.clear(targetRow);
					applySelection(table, selectedRows);
					anchorRow = targetRow;
					return false;
				}
				selectedRows.set(targetRow);
				applySelection(table, selectedRows);
				anchorRow = targetRow;
				return false;
			}
			if(e.isShiftDown()) {
				selectedRows.clear();
				if(anchorRow < 0) {
					selectedRows.set(targetRow);
					applySelection(table, selectedRows);
					anchorRow = targetRow;
					return false;
				}
				if(anchorRow < targetRow) {
					// The set was just cleared, so flip sets the range; anchor 2 and target 5 give
					// flip(2, 6), which selects rows 2 to 5.
					selectedRows.flip(anchorRow, targetRow + 1);
					applySelection(table, selectedRows);
					anchorRow = targetRow;
					return false;
				}
				selectedRows.flip(targetRow, anchorRow + 1);
			} else {
				selectedRows.clear();
				selectedRows.set(targetRow);
			}
			applySelection(table, selectedRows);
			anchorRow = targetRow;
			return false;
		}
		selectedRows.clear();
		selectedRows.set(targetRow);
		applySelection(table, selectedRows);
		if(isExpanded(targetRow))
			collapseRow(targetRow);
		else
			expandRow(targetRow);
		return true;
	}
	
	public void selectRow(JTable table, int targetRow) {
		selectedRows.clear();
		selectedRows.set(targetRow);
		applySelection(table, selectedRows);
		anchorRow = targetRow;
	}
	
	private void applySelection(JTable table, BitSet set) {
		table.clearSelection();
		clearSelection();
		int index = -1;
		do {
			// nextSetBit returns -1 after the last set bit, which ends the loop.
			index = set.nextSetBit(index + 1);
			if(index < 0)
				break;
			table.addRowSelectionInterval(index, index);
			addSelectionRow(index);
		} while(true);
		table.repaint();
	}
	
	@Override
	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
		super.setRowHeight(rowHeight);
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h) {
		// The tree is always one row tall at the top of the cell, whatever size the table asks
		// for.
		super.setBounds(x, 0, w, rowHeight);
	}
	
	@Override
	public void paint(Graphics g) {
		// The background alternates by row parity.
		g.setColor(Messages.rowColors[rowIndex & 1]);
		Rectangle bounds = getBounds();
		g.fillRect(0, 0, bounds.width, bounds.height);
		// Moves the tree up so row rowIndex lands in the cell; row 3 with a row height of 20
		// shifts it by -60.
		g.translate(0, -rowIndex * rowHeight);
		super.paint(g);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table,
		Object obj, boolean selected, boolean focused, int row, int col) {
		this.rowIndex = row;
		return this;
	}
	
	/**
	 * Layout and repaint requests are dropped because the component only serves as a painting
	 * stamp for table cells.
	 */
	@Override
	public void invalidate() {}
	@Override
	public void validate() {}
	@Override
	public void revalidate() {}
	@Override
	public void repaint(long tm, int x, int y, int w, int h) {}
	@Override
	public void repaint(Rectangle r) {}
	@Override
	public void repaint() {}
}
