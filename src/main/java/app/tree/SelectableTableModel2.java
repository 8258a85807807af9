/*
 * Backs a Swing table with the items a CandidateFilter currently returns: column 0 is a checkbox,
 * columns 1 to 4 show fixed item attributes and each further column shows one loaded module's
 * value for the item. Checkbox state lives in a set keyed by item, so it follows the item when
 * rows are reordered. Every row lookup goes back to rows.getSelected(); each sort computes one
 * weight per row and hands weights and rows to ArrayUtils, and applySortMode then fires a full
 * data change. The workspace's fast mode decides whether module cells and sort keys come from
 * weights or from text styles.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over the selected candidate rows, with a checkbox column for marking rows
 * and one column per loaded module.
 */


public class SelectableTableModel2 extends AbstractTableModel implements SelectionSource{
	
	private final Workspace table;
	private final CandidateFilter rows;
	/**
	 * Indexed by table column; slots 0 to 4 stay null and slot 5 + i holds module i.
	 */
	private final TreeNode4[] columns;
	/**
	 * A HashSet, so whether a row counts as checked depends on Item's equals and hashCode.
	 */
	private final Set<Item> selected = new HashSet<Item>();

	private final int columnCount;

	/**
	 * Holds the normalised mode: 1 to 4 for the fixed sorts, -1 for the score and total sorts, or
	 * a module column index.
	 */
	private int sortMode;

    public SelectableTableModel2(Workspace table, CandidateFilter rows) {
		this.table = table;
		this.rows = rows;
		java.util.List<TreeNode4> list = (java.util.List<TreeNode4>) table.getModuleLoader().getModules();
		// Example: with three modules there are 5 + 3 = 8 columns, and the modules sit at 5, 6 and
		// 7.
		columnCount = 5 + list.size();
		this.columns = new TreeNode4[columnCount];
		int i=0;
		for( i=0; i<list.size(); i++) {
			columns[5 + i] = list.get(i);
		}
		// -28 maps to mode 4, so a new model starts sorted through sortByColumnValue with a null
		// column.
		applySortMode(-28);
    }
    
    
	/**
	 * Clears every checkbox and re-runs the current sort, which also fires the data-changed event.
	 */
	void reset() {
		// Clear all selections
		selected.clear();
		applySortMode(sortMode);		
	}
    
	public java.util.List<Item> getRows() {
		return rows.getSelected();
	}

	public Class getColumnClass(int col) {
		if( col==0 ) {
			return Boolean.class;
		}
		else {
			return String.class;
		}
	}

	public int getColumnCount() {
		return columnCount;
	}

	public String getColumnName(int col) {
		switch(col) {
			case 0:
				return "";
			case 1:
				// Columns 1 to 4 take their headers from the labels table in the order 3, 4, 1, 2.
				return Messages.getString(labels[3]);
			case 2:
				return Messages.getString(labels[4]);
			case 3:
				return Messages.getString(labels[1]);
			case 4:
				return Messages.getString(labels[2]);
			default:
				// Module columns show the module's own name.
				return columns[col].getName();
		}
	}

	public int getRowCount() {
		return rows.getSelected().size();
	}
	
    Item getRow(int i) {
		return rows.getSelected().get(i);
	}
    
	public Object getValueAt(int row, int col) {
		// Any exception while reading a cell is logged and the cell shows an empty string instead.
		try {
    		Item item = rows.getSelected().get(row);
    		
    		if( item == null) {
    			return null;
    		}
    		if( col==0 ) {
    			// Returns a Boolean, matching getColumnClass so the table shows a checkbox.
    			return selected.contains(item );
    		}
    		else if( item instanceof ExtendedItem) {
    			return getExtendedValue((ExtendedItem)item, col);
    		}
    		else{
    			return getPlainValue(item, col);
    		}
		}
		catch(Exception err) {
			DiagnosticLog.logError(err, labels[0]);
		}
		return "";
	}

	private Object getPlainValue(Item item, int col) {
		if( col == 1 ) {
			return item.getKind().toString();
		}
		else if( col == 2 ) {
			return item.getCategory().getQualifier();
		}
		else if( col == 3) {
			return textOf(item.getCode());
		}
		else{
			if( table.isFastMode()) {
				return item.createWeight(columns[col]);
			}
			else{
				return item.createTextStyle(columns[col]);
			}
		}
	}

	/**
	 * Same as getPlainValue except column 2, which shows the node's extra value instead of the
	 * category qualifier.
	 */
	private Object getExtendedValue(ExtendedItem node, int col) {
		if( col == 1) {
			return node.getKind().toString();
		}
		else if( col == 2 ) {
			return node.getExtraValue();
		}
		else if( col == 3) {
			return textOf(node.getCode());
		}
		else {
			if( table.isFastMode()) {
				return node.createWeight(columns[col]);
			}
			else{
				return node.createTextStyle(columns[col]);
			}
		}
	}

	/**
	 * Each fixed sort accepts a positive and a negative code; for example both 2 and -12 store
	 * mode 2 and sort by rank. -19 and -21 both store -1 but choose different sorts, so
	 * getSortMode cannot tell them apart.
	 */
	void applySortMode(int i) {
		
		switch(i) {
			case 4:
			case -28:				
				sortMode = 4;
				sortByColumnValue(null);
				break;
			case 3:
			case -15:
				sortMode = 3;
				sortByGroup();
				break;
			case 2:
			case -12:
				sortMode = 2;
				sortByRank();
				break;
			case 1:
			case -11:
				sortMode = 1;
				sortByOrdinal();
				break;
			case -19:
				sortMode = -1;
				sortByScore(null);
				break;
			case -21:
				sortMode = -1;
				sortByTotal(null);
				break;
				
			default:
				// Any other value is used directly as an index into columns and sorts by that
				// module.
				sortMode = i;
				sortByColumnValue(this.columns[i]);
				break;
		}
		
		// Fired after every mode so the view reloads the reordered rows.
		this.fireTableDataChanged();
	}


	/**
	 * Sort the rows by the ordinal of their kind.
	 */
	private  void sortByOrdinal() {
		java.util.List<Item> modelItems = rows.getSelected();
		
		int N = modelItems.size();
		int[] weights = ArrayUtils.intBuffer(N);
		
		for(int i=0; i<N; i++) {
			Item item = modelItems.get(i);
			weights[i] = item.getKind().getOrdinal();
		}
        
		ArrayUtils.sortIntsAscending(N, weights, modelItems);
	}
	
	/**
	 * Sort the rows by the rank of their state; rows without a state keep weight zero.
	 */
	private  void sortByRank() {
		java.util.List<Item> modelItems = rows.getSelected();
		int N = modelItems.size();
		int[] weights = ArrayUtils.intBuffer(N);
		
		for(int i=0; i<N; i++) {
			Item item = modelItems.get(i);
			if( item.getState() != null) {
				weights[i] = item.getState().getRank();
			}
		}
        
		ArrayUtils.sortIntsAscending(N, weights, modelItems);
	}
	
	/**
	 * Sort the rows by the index of their code, -1 where there is none.
	 */
	private void sortByGroup() {
		java.util.List<Item> modelItems = rows.getSelected();
		int N = modelItems.size();
		int[] weights = ArrayUtils.intBuffer(N);

		for(int i=0; i<N; i++) {
			Item item = modelItems.get(i);
			// Rows with no code get -1, which places them before any row whose code index is 0 or
			// more in the ascending order.
			weights[i] = (item.getCode()==null)? -1 : item.getCode().getIndex();
		}
        
		ArrayUtils.sortIntsAscending(N, weights, modelItems);
	}

	/**
	 * Weight is the fallback renderer's value for the column; applySortMode passes null here.
	 */
	private void sortByScore(TreeNode4 col) {
		java.util.List<Item> modelItems = rows.getSelected();
		int N = modelItems.size();
		double[] weights = ArrayUtils.doubleBuffer(N);

		for(int i=0; i<N; i++) {
			Item node = modelItems.get(i);
			try {
				weights[i] = node.createFallbackRenderer(col).getValue();
			} catch (Exception e) {
				// Tolerate exception, just set weight to zero. 
				weights[i] = 0.0;
			}
		}
        
		ArrayUtils.sortDoublesAscending(N, weights, modelItems);
		
	}
	
	/**
	 * Like sortByScore, but weighs each row by its style's amount.
	 */
	private void sortByTotal(TreeNode4 col) {
		java.util.List<Item> modelItems = rows.getSelected();
		int N = modelItems.size();
		double[] weights = ArrayUtils.doubleBuffer(N);

		for(int i=0; i<N; i++) {
			Item node = modelItems.get(i);
			try {
				weights[i] = node.createStyle(col).getAmount();
			} catch (Exception e) {
				// Tolerate exception, just set weight to zero. 
				weights[i] = 0.0;
			}
		}
        
		ArrayUtils.sortDoublesAscending(N, weights, modelItems);
		
	}
	

	/**
	 * Fast mode sorts by integer weights in descending order, otherwise by text-style amounts in
	 * ascending order, so the direction differs between the two modes.
	 */
	private void sortByColumnValue(TreeNode4 col) { 
		if( table.isFastMode() ) {
			sortByColumnIndex(col);
		}
		else {
			sortByRawValue(col);
		}
	}
	

	private void sortByColumnIndex(TreeNode4 col) {
		java.util.List<Item> modelItems = rows.getSelected();
		int N = modelItems.size();
		int[] weights = ArrayUtils.intBuffer(N);
    	
		for(int i=0; i<N; i++) {
			Item node = modelItems.get(i);
			try {
				weights[i] = node.createWeight(col).getValue();
			} catch (Exception e) {
				// Tolerate exception, just set weight to zero. 
				weights[i] = 0;
			}
		}
        
		ArrayUtils.sortIntsDescending(N, weights, modelItems);
	}
	

	private void sortByRawValue(TreeNode4 col) {
		java.util.List<Item> modelItems = rows.getSelected();
		
		int N = modelItems.size();
		double[] weights = ArrayUtils.doubleBuffer(N);
		
		for(int i=0; i<N; i++) {
			Item node = modelItems.get(i);
			try {
				weights[i] = node.createTextStyle(col).getAmount();
			} catch (Exception e) {
				// Tolerate exception, just set weight to zero. 
				weights[i] = 0.0;
			}
		}
        
		ArrayUtils.sortDoublesAscending(N, weights, modelItems);
	}
	

	/**
	 * A missing code shows as an empty string in cells and exports.
	 */
	private String textOf(Category2 cat) {
    	return (cat == null)? "" : cat.getPrefix();
	}

	public int getSortMode() {
		return sortMode;
	}


	/**
	 * Writes a header of the column names from 1 onward, then one record per item holding kind,
	 * category, code text and the module values.
	 */
	void writeTo(ChainedWriter stringWriter) {
		java.util.List<Item> sel = rows.getSelected();
		// TreeNode5 names
		for(int i=1; i<getColumnCount(); i++) {
			stringWriter.writeString(getColumnName(i));
		}
		stringWriter.close();
		
		for(Item item : sel) {
			stringWriter.writeObject(item.getKind());
			stringWriter.writeObject(item.getCategory());
			stringWriter.writeString(textOf(item.getCode()));
			
			// Starting at 4 keeps each record as long as the header: with two modules columnCount
			// is 7, giving 6 names and 3 + 3 values per item.
			for(int i=4; i<columnCount; i++) {
				// Uses the same fast-mode switch as the cell getters, so the export matches what
				// the table shows.
				if( table.isFastMode()) {
					stringWriter.writeObject(item.createWeight(columns[i]));
				}
				else {
					stringWriter.writeObject(item.createTextStyle(columns[i]));
				}
			}
			
			stringWriter.close();
		}
	}
	
	/**
	 * Select all rows or clear
	 */
	public void selectAll() {		
		// Acts as a toggle: if fewer items are checked than there are rows, all rows are added,
		// otherwise the set is cleared; for example 3 rows with 3 checked clears them all. The
		// view is not notified here.
		java.util.List<Item> items = rows.getSelected();
		int N = items.size();
		if( selected.size() < N ) {
			selected.addAll(items);
		}
		else {
			selected.clear();
		}
	}
		
	/**
	 * Row indices here and in isSelected, setSelected and deselect refer to the current sorted
	 * order of the filter's list; an out-of-range index throws.
	 */
	public void toggleSelection( int i ) {
		java.util.List<Item> act = rows.getSelected();
		Item item = act.get(i);	
		if( selected.contains(item) ) {
			selected.remove(item);
		}
		else {
			selected.add(item);
		}
	}
	
	/**
	 * Returns the rows whose selection state equals the given flag.
	 */
	public ArrayList<Item> getRowsByState( boolean selc ) {
		java.util.List<Item> act = rows.getSelected();
		ArrayList<Item> rval = new ArrayList<Item>();
		for(Item item : act ) {	
			boolean sflag = selected.contains(item);
			// True when the flag equals the item's state: selc true with a checked item gives true
			// ^ false, and selc false with an unchecked item gives false ^ true.
			if( selc ^ !sflag ) {
				rval.add(item);
			}	
		}
		return rval;
	}

	public boolean isSelected(int rowAtPoint) {
		Item row = rows.getSelected().get(rowAtPoint);
		return selected.contains(row);
	}

	public void setSelected(int i, boolean state) {
		Item row = rows.getSelected().get(i);	
		
		if( state ) {
			selected.add( row);
		}
		else {
			selected.remove(row);
		}
	}

	public void deselect(int i) {
		Item row = rows.getSelected().get(i);	
		selected.remove(row);		
	}

	private static final String[] labels;

	// Decodes the obfuscated string table from two length-prefixed blobs
	static {
		String[] decoded = new String[5];
		int count = decodeChunks("", 15, 112, decoded, 0);
		decodeChunks("", 5, 124, decoded, count);
		labels = decoded;
	}

	/**
	 * The first chunk has firstLength chars and each later one is preceded by a char giving its
	 * length. Returns the next free slot in out, so the second call appends after the first.
	 */
	private static int decodeChunks(String blob, int firstLength, int key, String[] out, int count) {
		int chunkLength = firstLength;
		int pos = 0;
		while (true) {
			if (blob.isEmpty()) return count;
			out[count++] = decodeChunk(blob.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos >= blob.length()) {
				return count;
			}
			chunkLength = blob.charAt(pos);
			pos++;
		}
	}

	/**
	 * XORs each char with the key combined with a mask that cycles through seven values by
	 * position, then interns the result.
	 */
	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			if (chunk.isEmpty()) return chunk;
			int mask;
			switch (index % 7) {
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 81;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
