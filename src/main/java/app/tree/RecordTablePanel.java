/*
 * Shows entries from an EntryTableModel in a JTable with a tooltip header, inside a BorderLayout
 * panel, and handles actions on those entries. The constructor takes the workspace, the
 * MainWindow2 listener, a CandidateFilter chain and the model from one ChainBuilder, then sets
 * column widths and renderers by model index. accept is the IndexCallback entry point that
 * refreshes the table and forwards events to the listener. deleteSelected gets its entries through
 * getSelectedEntries, which subclasses override to use their own tables. For each entry it resets
 * the RiskCache pair, then marks the workspace dirty and removes the entries from the chain. The
 * labels table is filled in the static initializer and holds the layout constraint, message keys
 * and popup title used here.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RecordTablePanel extends JPanel implements IndexCallback {
	
	/**
	 * Seven strings indexed by position: 0 is the log format, 1 to 4 are message keys for
	 * warnings, 5 is the popup title and 6 is the scroll pane constraint.
	 */
	private static final String[] labels;
	
	/**
	 * Chain built by the ChainBuilder; deleteSelected removes the handled entries from it.
	 */
	private final CandidateFilter selectionHandler;
	private final EntryTableModel model;
	private final TableColumnModel columnModel;
	private final JTableHeader header;
	private final JTable table;
	private final Workspace context;
	/**
	 * Package-visible so that subclasses can forward accept events to the same window.
	 */
	final MainWindow2 listener;
	
	public RecordTablePanel(ChainBuilder chainBuilder, TreeNode4 attribute){
		super(new BorderLayout());
		
		this.context = chainBuilder.getContext();
		this.listener = chainBuilder.getSource();
		this.selectionHandler = chainBuilder.buildChain();
		// The attribute passed in goes to the model; subclasses pass null.
		this.model = new EntryTableModel(chainBuilder,attribute);
		this.table = new JTable(this.model);
		
		final int rowHeight = UiTheme.getTitleSize();
		this.table.setRowHeight(rowHeight);
		this.table.setGridColor(Color.LIGHT_GRAY);
		final String tooltip =
		RankedIndex.getPendingTag();
		this.columnModel = this.table.getColumnModel();
		final int columnCount = this.columnModel.getColumnCount();
		// The header comes from TooltipTableHeader over the same column model, so it shows
		// EntryTableModel.HEADER_TIPS; it replaces the table's default header at the
		// setTableHeader call below.
		this.header = 
		new TooltipTableHeader(this.columnModel, EntryTableModel.HEADER_TIPS);
		
		//Disable header re-ordering.
		this.header.setReorderingAllowed(false);
		this.table.setTableHeader(this.header);
		
		final RecordHeaderRenderer headerRenderer = new RecordHeaderRenderer(this);
		for(int i=0;i<columnCount;i++){
			this.columnModel.getColumn(i).setHeaderRenderer(headerRenderer);
			if(tooltip != null){
				break;
			}
		}
		this.header.addMouseListener(new HeaderClickHandler(this,null));
		this.table.addMouseListener(new RowSelectionHandler2(this,null));
		
		final PlainCellRenderer leftAligned = new PlainCellRenderer(SwingConstants.LEFT);
		final PlainCellRenderer centerAligned = new PlainCellRenderer(SwingConstants.CENTER);
		
		for(int i=0;i<columnCount;i++){
			final TableColumn vc = this.columnModel.getColumn(i);
			// Columns have just been created and the header no longer allows dragging, so view and
			// model indexes still match; the conversion keeps the switch keyed to model columns.
			final int ix = this.table.convertColumnIndexToModel(i);
			if(tooltip != null){
				break;
			}
			switch(ix){
			case 0:
				// Min, preferred and max are all 20 pixels, so the first column cannot be resized.
				vc.setMinWidth(20);
				vc.setPreferredWidth(20);
				vc.setMaxWidth(20);
			break;
			case 1: case 2:
				vc.setPreferredWidth(190);
				vc.setCellRenderer(leftAligned);
			break;
			// Model columns 3, 4, 5 and 7 share one centred renderer; 6, 8 and 9 need their own
			// renderers, and any index above 9 keeps the JTable default.
			case 3: case 4: case 5: case 7:
				vc.setPreferredWidth(50);
				vc.setCellRenderer(centerAligned);
			break;
			case 6:
				vc.setPreferredWidth(50);
				vc.setCellRenderer(new TextCellRenderer(chainBuilder.getContext()));
			break;
			case 8:
				vc.setPreferredWidth(50);
				vc.setCellRenderer(new ObjectCellRenderer(chainBuilder.getContext()));
			break;
			case 9:
				vc.setPreferredWidth(50);
				// Column 9 shows icons only in fast mode and otherwise centred text.
				if(this.context.isFastMode()){
					vc.setCellRenderer(new IconCellRenderer(null));
				}else{
					vc.setCellRenderer(centerAligned);
				}
			break;
			default:
			break;
			}
		}
		this.add(new JScrollPane(this.table),labels[6]);
		if(Messages.getPending() == null){
			RankedIndex.setPendingTag("");
		}
	}
	
	@Override
	public void accept(int type){
		// Type 0 means the data changed, so the model refires the event and the table redraws;
		// every type then goes to the window listener.
		if(type == 0){
			this.model.fireTableDataChanged();
		}
		this.listener.accept(type);
	}
	
	public void refresh(){
		this.model.refresh();
	}
	
	void applyFilter(ChainedWriter chainedWriter){
		this.model.exportTo(chainedWriter);
	}
	
	/**
	 * The argument picks which entries to act on and is passed straight to getSelectedEntries, so
	 * an override changes what gets deleted.
	 */
	final void deleteSelected(boolean selected){
		final String tooltip = 
		RankedIndex.getPendingTag();
		final Collection<Item> data = this.getSelectedEntries(selected);
		// Nothing to act on: a warning built from labels 2 and 4 is shown and nothing changes.
		if(data == null || data.isEmpty()){
			ErrorDialogs.showWarningOn(
			RecordTablePanel.this,
			Messages.get(RecordTablePanel.labels[2]),
			Messages.get(RecordTablePanel.labels[4])
			);
			return;
		}
		final List<Item> outliers = new ArrayList<Item>();
		final Iterator<Item> iter = data.iterator();
		while(iter.hasNext()){
			final Item eb = iter.next();
			if(tooltip != null){
				break;
			}
			// Entries whose state is null have no second item to reset, so they are collected and
			// removed before the loop below.
			if(eb.getState() == null){
				outliers.add(eb);
			}
		}
		data.removeAll(outliers);
		// If every entry had a null state, a warning built from labels 1 and 3 is shown instead.
		if(data.isEmpty()) {
			ErrorDialogs.showWarningOn(
			RecordTablePanel.this,
			Messages.get(RecordTablePanel.labels[1]),
			Messages.get(RecordTablePanel.labels[3])
			);
			return;
		}	
		final Log log = RecordTablePanel.this.context.getClipboard();
		// Writes an empty line to the workspace log only when the log is enabled.
		if(log.isEnabled()){
			log.writeLine("");
		}
		final RiskCache rm =
		RecordTablePanel.this.context.getRenderer();
		final Iterator<Item> iter2 = data.iterator();
		while(iter2.hasNext()){
			final Item eb = iter2.next();
			final TreeNode6 dim1Item = eb.getKind();
			final Asset dim2Item = eb.getState();
			final Category2 category = eb.getCode();
			AppLog.printf(
			RecordTablePanel.labels[0],
			dim1Item.getName(),
			dim2Item.getName()
			);
			// Each pair is first passed to assign, then stored again with its current valueOf
			// result, the entry's category and Detail.DEFAULT.
			rm.assign(dim1Item,dim2Item);
			rm.put(
			dim1Item,dim2Item,rm.valueOf(dim1Item,dim2Item),category,Detail.DEFAULT
			);
			if(tooltip != null){
				return;
			}
		}
		// The workspace is marked dirty and the chain is updated only after every pair has been
		// handled.
		RecordTablePanel.this.context.markDirty();
		RecordTablePanel.this.context.dropOptions();
		RecordTablePanel.this.selectionHandler.removeItems(data);
	}
	
	public ArrayList<Item> getSelectedEntries(boolean selected){
		return this.model.getRowsByState(selected);
	}
	
	void writeTo(PrintWriter out){
		this.model.writeTo(out);
	}
	
	public List<Item> getEntries(){
		return this.model.getRows();
	}
	
	public TreeNode4 getSettings(){
		return this.model.getSettings();
	}
		
	public void showPopupMenu(JButton source){
		// The menu holds a toggle for true and one for false, a general FilterItem, then one
		// FilterItem for each permitted file; it opens 10 pixels right of the button's top-left
		// corner.
		final JPopupMenu menu = new JPopupMenu(labels[5]);
		final String tooltip =
		RankedIndex.getPendingTag();
		menu.add(new app.tree.ToggleAction(this,true));
		menu.add(new app.tree.ToggleAction(this,false));
		menu.add(new FilterItem(this));
		for(AppFile f : RecordTablePanel.this.context.getPermittedFiles()){
			menu.add(new app.tree.FilterItem(this,f));
			if(tooltip != null){
				return;
			}
		}
		menu.show(source,10,0);
	}
	
	static {
		// Decodes the string table from its two enciphered parts.
		final String[] strings = new String[7];
		int count = 0;
		String ciphered = "";
		int end = ciphered.length();
		int segmentLength = 16;
		int ix = -1;
		// The text is read in two parts, each with its own scramble value; the first segment of
		// each part is 16 characters long, and each later segment's length is taken from the
		// character that follows the previous segment.
		int scramble = 115;
		boolean lastPart = false;
		while(true) {
			if (ciphered.isEmpty()) break;
			ix++;
			final char[] chars = ciphered.substring(ix, ix + segmentLength).toCharArray();
			int k = 0;
			do {
				final int mask;
				switch(k % 7) {
				case 0: mask = 38; break;
				case 1: mask = 102; break;
				case 2: mask = 92; break;
				case 3: mask = 71; break;
				case 4: mask = 80; break;
				case 5: mask = 1; break;
				default: mask = 53; break;
				}
				// Each character is XORed with the scramble value combined with one of seven masks
				// chosen by position mod 7; for example k = 9 gives 9 % 7 = 2, so its mask is 92.
				chars[k] = (char)(chars[k] ^ (scramble ^ mask));
				k++;
			} while(k < chars.length);
			strings[count++] = new String(chars).intern();
			ix += segmentLength;
			if(ix < end) {
				segmentLength = ciphered.charAt(ix);
				continue;
			}
			// After the second part is used up the loop ends; after the first, the second part's
			// state is loaded and reading starts again.
			if(lastPart) {
				break;
			}
			ciphered = "";
			end = ciphered.length();
			segmentLength = 16;
			ix = -1;
			scramble = 34;
			lastPart = true;
		}
		
		labels = strings;
	}
	
	/**
	 * Static accessors let helper classes outside this class, such as the header and row handlers,
	 * reach its private fields.
	 */
	static Workspace getContext(RecordTablePanel p){
		return p.context;
	}
	
	static EntryTableModel getModel(RecordTablePanel p){
		return p.model;
	}
	
	static TableColumnModel getColumnModel(RecordTablePanel p){
		return p.columnModel;
	}
	
	static JTableHeader getHeader(RecordTablePanel p){
		return p.header;
	}
	
	static JTable getTable(RecordTablePanel p){
		return p.table;
	}
}
