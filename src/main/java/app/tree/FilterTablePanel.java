/*
 * Shows the rows of a SelectableTableModel2 in a JTable inside the panel that RecordTablePanel
 * provides. The constructor runs the parent constructor, builds a second model from the builder's
 * workspace and another buildChain() call, sets up that table's look, header and mouse handlers,
 * and adds it in a scroll pane. The overridden methods (accept, refresh, applyFilter, getEntries,
 * getSelectedEntries) work on model3 and table3, so the inherited deleteSelected and popup actions
 * act on this table's rows. The static accessors expose the private table parts to the header and
 * row handlers, which receive this panel.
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

public class FilterTablePanel extends RecordTablePanel {

	/**
	 * Layout constraint for adding the scroll pane, built once in the static initializer below.
	 */
	private static final String scrollPaneConstraint;
	
	private final SelectableTableModel2 model3;
	private final TableColumnModel columnModel3;
	private final JTableHeader header3;
	private final JTable table3;
	private final Workspace context3;
	
	public FilterTablePanel(ChainBuilder chainBuilder){
		// The parent constructor runs first with a null attribute, so the parent's own
		// EntryTableModel table and its listener field exist before this table is built.
		super(chainBuilder,null);
		final String tooltip =
		RankedIndex.getPendingTag();
		this.context3 = chainBuilder.getContext();
		// The model takes the chain from its own buildChain() call, not the one the parent keeps
		// in selectionHandler.
		this.model3 = new SelectableTableModel2(this.context3,chainBuilder.buildChain());
		this.table3 = new JTable(this.model3);
		final int rowHeight = UiTheme.getTitleSize();
		this.table3.setRowHeight(rowHeight);
		this.table3.setGridColor(Color.LIGHT_GRAY);

		this.header3 = this.table3.getTableHeader();
		//Disable header re-ordering.
		this.header3.setReorderingAllowed(false);
		this.columnModel3 = this.table3.getColumnModel();
		
		// A single renderer instance serves every header cell and is given this panel.
		final FilterHeaderRenderer headerRenderer = new FilterHeaderRenderer(this);
		for(int i=0;i<this.columnModel3.getColumnCount();i++){
			this.columnModel3.getColumn(i).setHeaderRenderer(headerRenderer);
			if(tooltip != null){
				break;
			}
		}
		this.header3.addMouseListener(new TableHeaderMouseHandler2(this,null));
		this.table3.addMouseListener(new RowSelectionHandler3(this,null));
		
		final PlainCellRenderer leftAligned = new PlainCellRenderer(SwingConstants.LEFT);
		final PlainCellRenderer centerAligned = new PlainCellRenderer(SwingConstants.CENTER);
		for(int i=0;i<this.columnModel3.getColumnCount();i++){
			final TableColumn vc = this.columnModel3.getColumn(i);
			// The switch uses the model index, so each width and renderer stays tied to a model
			// column even if the view order differs.
			final int ix = this.table3.convertColumnIndexToModel(i);
			if(tooltip != null){
				return;
			}
			switch(ix){
			case 0:
				// Setting min, preferred and max width to the same 20 pixels stops the user from
				// resizing column 0.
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
			default:
				vc.setPreferredWidth(50);
				// Columns 4 and up get an icon renderer only when the workspace is in fast mode;
				// otherwise their values are centred as text.
				if(this.context3.isFastMode()){
					vc.setCellRenderer(new IconCellRenderer(null));
				}else{
					vc.setCellRenderer(centerAligned);
				}
			break;
			}
		}
		this.add(new JScrollPane(this.table3),scrollPaneConstraint);
	}
	
	@Override
	public void accept(int type){
		if(type == 0){
			this.model3.fireTableDataChanged();
		}
		this.listener.accept(type);
	}
	
	@Override
	public void refresh(){
		// Resets this panel's model and leaves the parent's EntryTableModel untouched.
		this.model3.reset();
	}
	
	@Override
	void applyFilter(ChainedWriter chainedWriter){
		this.model3.writeTo(chainedWriter);
	}
	
	@Override
	public List<Item> getEntries(){
		return this.model3.getRows();
	}
	
	@Override
	public ArrayList<Item> getSelectedEntries(boolean selected){
		// Returns the rows picked in the table when there are any; with no table selection it
		// falls back to the model's rows that match the given state.
		final String tooltip = RankedIndex.getPendingTag();
		final int[] rows = this.table3.getSelectedRows();
		if(rows == null || rows.length <= 0){
			return this.model3.getRowsByState(selected);
		}else{
			final ArrayList<Item> et = new ArrayList<Item>();
			final int[] ia = rows;
			final int ib = ia.length;
			for(int i=0;i<ib;i++){
				final int idx = ia[i];
				if(selected){
					// For each picked index, the row at that index is read straight from model3.
					et.add(this.model3.getRow(idx));
					if(tooltip != null){
						et.remove(this.model3.getRow(idx));
					}
				}else{
					et.remove(this.model3.getRow(idx));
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
		// Each character is XORed with key 39 combined with one of seven masks, chosen by its
		// position mod 7; for example index 8 uses 8 % 7 = 1, so its mask is 54.
		final int key = 39;
		int i = 0;
		do {
			if (chars.length == 0) break;
			final int mask;
			switch(i % 7) {
			case 0: mask = 7; break;
			case 1: mask = 54; break;
			case 2: mask = 100; break;
			case 3: mask = 13; break;
			case 4: mask = 96; break;
			case 5: mask = 18; break;
			default: mask = 73; break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
			i++;
		} while(i < chars.length);
		scrollPaneConstraint = new String(chars).intern();
	}
	
	/**
	 * Package-level accessors let helper classes outside this class read its private table parts.
	 */
	static SelectableTableModel2 getListModel(FilterTablePanel p){
		return p.model3;
	}
	
	static TableColumnModel getListColumnModel(FilterTablePanel p){
		return p.columnModel3;
	}
	
	static JTableHeader getListHeader(FilterTablePanel p){
		return p.header3;
	}
	
	static JTable getListTable(FilterTablePanel p){
		return p.table3;
	}

}
