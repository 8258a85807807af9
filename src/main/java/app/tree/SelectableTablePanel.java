/*
 * Shows the rows of a SelectableTableModel in its own JTable, added to the panel that
 * RecordTablePanel builds. The constructor calls the parent constructor with a null attribute,
 * then makes a model from the builder's workspace and a further buildChain() result. It sets row
 * height, grid colour, a shared ListHeaderRenderer and row and header mouse handlers, and gives
 * every column a width and an aligned renderer by model index. The overrides send accept, refresh,
 * applyFilter, getEntries and getSelectedEntries to model2 and this table, so inherited actions
 * such as deleteSelected use these rows. Static accessors expose the table parts to helper classes
 * in the package.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SelectableTablePanel extends RecordTablePanel {
	
	/**
	 * Layout constraint for the scroll pane, set once by the static initializer.
	 */
	private static final String scrollPaneConstraint;

	private final SelectableTableModel model2;
	private final TableColumnModel columnModel2;
	private final JTableHeader header2;
	/**
	 * This field shares its name with the parent's private table but is a different JTable, the
	 * one this panel shows.
	 */
	private final JTable table;
	private final Workspace context2;
	
	public SelectableTablePanel(ChainBuilder chainBuilder){
		// The parent builds its own table first; this constructor then adds a second scroll pane
		// on top of it.
		super(chainBuilder,null);
		
		this.context2 = chainBuilder.getContext();
		final String tooltip = 
		RankedIndex.getPendingTag();
		this.model2 = 
		new SelectableTableModel(this.context2,chainBuilder.buildChain());
		this.table = new JTable(this.model2);
		
		final int rowHeight = UiTheme.getTitleSize();
		this.table.setRowHeight(rowHeight);
		this.table.setGridColor(Color.LIGHT_GRAY);
		this.header2 = this.table.getTableHeader();
		this.columnModel2 = this.table.getColumnModel();
		
		// Disable header re-ordering.
		this.header2.setReorderingAllowed(false);
		// One renderer is shared by every header cell, and it is given this panel.
		final ListHeaderRenderer headerRenderer = new ListHeaderRenderer(this);
		for(int i=0;i<this.columnModel2.getColumnCount();i++){
			this.columnModel2.getColumn(i).setHeaderRenderer(headerRenderer);
			if(tooltip != null){
				break;
			}
		}
		this.header2.addMouseListener(new TableHeaderMouseHandler(this,null));
		this.table.addMouseListener(new RowSelectionHandler(this,null));
		
		final PlainCellRenderer leftAligned = new PlainCellRenderer(SwingConstants.LEFT);
		final PlainCellRenderer centerAligned = new PlainCellRenderer(SwingConstants.CENTER);
		
		for(int i=0;i<this.columnModel2.getColumnCount();i++){
			final TableColumn vc = this.columnModel2.getColumn(i);
			// The switch works on model indexes, so widths and renderers follow model columns.
			final int ix = this.table.convertColumnIndexToModel(i);
			if(tooltip != null){
				return;
			}
			switch(ix){
			case 0:
				// Column 0 is fixed at 20 pixels because min, preferred and max are all equal.
				vc.setMinWidth(20);
				vc.setPreferredWidth(20);
				vc.setMaxWidth(20);
			break;
			case 1: case 2:
				vc.setPreferredWidth(190);
				vc.setCellRenderer(leftAligned);
			break;
			case 3:
				vc.setPreferredWidth(50);
				vc.setCellRenderer(centerAligned);
			break;
			// Unlike the parent and FilterTablePanel, columns 4 and up always get the centred text
			// renderer, whatever the workspace mode.
			default:
				vc.setPreferredWidth(50);
				vc.setCellRenderer(centerAligned);
			break;
			}
		}
		this.add(new JScrollPane(this.table),scrollPaneConstraint);
	}
	
	@Override
	public void accept(int type){
		// Type 0 makes the model refire data-changed so every row is redrawn; the event then goes
		// to the window listener inherited from the parent.
		if(type == 0){
			this.model2.fireTableDataChanged();
		}
		this.listener.accept(type);
	}
	
	@Override
	public void refresh(){
		// Refreshes this panel's model only.
		this.model2.refresh();
	}
	
	@Override
	void applyFilter(ChainedWriter chainedWriter){
		this.model2.exportTo(chainedWriter);
	}
	
	@Override
	public List<Item> getEntries(){
		return this.model2.getRows();
	}
	
	@Override
	public ArrayList<Item> getSelectedEntries(boolean selected){
		final String tooltip =
		RankedIndex.getPendingTag();
		// Rows picked in the table take priority; with no selection, the model's rows that match
		// the requested state are returned instead.
		final int[] rows = this.table.getSelectedRows();
		if(rows == null || rows.length <= 0){
			return this.model2.getRowsByState(selected);
		}else{
			final ArrayList<Item> et = new ArrayList<Item>();
			final int[] ia = rows;
			final int ib = ia.length;
			for(int i=0;i<ib;i++){
				final int idx = ia[i];
				if(selected){
					// Each picked index is passed as is to model2.getRow.
					et.add(this.model2.getRow(idx));
					if(tooltip != null){
						et.remove(this.model2.getRow(idx));
					}
				}else{
					et.remove(this.model2.getRow(idx));
				}
				if(tooltip != null){
					break;
				}
			}
			return et;
		}
	}
	
	static {
		// Decodes the constraint used when adding the scroll pane.
		final char[] chars = "".toCharArray();
		// Each character is XORed with key 59 combined with a mask picked by position mod 7; for
		// example index 10 gives 10 % 7 = 3, so its mask is 115.
		final int key = 59;
		int i = 0;
		do {
			if (chars.length == 0) break;
			final int mask;
			switch(i % 7) {
			case 0: mask = 35; break;
			case 1: mask = 96; break;
			case 2: mask = 19; break;
			case 3: mask = 115; break;
			case 4: mask = 92; break;
			case 5: mask = 72; break;
			default: mask = 101; break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
			i++;
		} while(i < chars.length);
		scrollPaneConstraint = new String(chars).intern();
	}
	
	/**
	 * Package-level accessors for helper classes outside this class, including the mouse handlers
	 * built above with this panel.
	 */
	static SelectableTableModel getListModel(SelectableTablePanel p){
		return p.model2;
	}
	
	static TableColumnModel getListColumnModel(SelectableTablePanel p){
		return p.columnModel2;
	}
	
	static JTableHeader getListHeader(SelectableTablePanel p){
		return p.header2;
	}
	
	static JTable getListTable(SelectableTablePanel p){
		return p.table;
	}
}
