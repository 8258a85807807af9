/*
 * Paints a centred table cell whose background comes from a per-row colour list at one fixed band
 * position, for tables owned by a DiffTable.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a centred cell whose background is taken from the row's colour band.
 * 
 */
class ColorBandRendererAlt extends DefaultTableCellRenderer{
	/**
	 * Indexed by row, then by band; it needs an entry for every row index and arrays longer than
	 * bandIndex, or rendering throws an index exception.
	 */
	private final java.util.List<Color[]> colors;
	private final int bandIndex;
	final DiffTable owner;
	
	ColorBandRendererAlt(DiffTable owner, java.util.List<Color[]> colors, int colorIndex) {
		super();
		this.owner = owner;
		this.colors = colors;
		this.bandIndex = colorIndex;
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}
	

	 @Override
	    public Component getTableCellRendererComponent(JTable table, 
	      Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         Component rval = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, this.bandIndex);
        		 
         // Set after the superclass call, so it replaces the selection colour
         // DefaultTableCellRenderer applies and selected rows keep their band colour.
         rval.setBackground( colors.get(row)[bandIndex]);
         
         return rval;
      }
}
