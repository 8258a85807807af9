/*
 * Renders table cells as opaque labels with the alignment given to the constructor, coloring rows
 * alternately by parity and switching to the selection background when the row is selected. When
 * WindowUtils.isStrict() is true, a null value gets a light gray background and no text. The empty
 * overrides turn layout and repaint calls into no-ops, and only the property named by key is
 * passed on through firePropertyChange; the static initializer sets key at class load.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PlainCellRenderer extends JLabel implements TableCellRenderer {
	private final boolean nullable;
	
	public PlainCellRenderer(int alignment) {
		super.setOpaque(true);
		super.setHorizontalAlignment(alignment);

		// Always true as set here, so every cell starts from its row color.
		nullable = true;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		boolean stay = WindowUtils.isStrict();

		if (nullable) {
			// For example, row 4 gets rowColors[0] and row 7 gets rowColors[1]; a null value then
			// replaces this with light gray.
			setBackground(Messages.rowColors[row & 1]);
		}
		if (value == null) {
			setBackground(Color.LIGHT_GRAY);
			super.setText(null);
			if (!( stay)) {
				super.setText(value.toString());				
			}
		} else {
			super.setText(value.toString());
		}
		// Checked last so that selection overrides both the row color and the gray used for null.
		if (isSelected) {
			setBackground(table.getSelectionBackground());
		}
		return this;
	}	
	@Override public void invalidate() {
	}
	@Override public void validate() {
	}	
	@Override public void revalidate() {
	}	
	@Override public void repaint(long tm, int x, int y, int width, int height) {
	}
	
	@Override public void repaint(Rectangle r) {
	}		
	@Override public void repaint() {
	}	
	@Override public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}
	@Override protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// A null propertyName makes equals throw before anything is fired.
		if (propertyName.equals(key)) {
			super.firePropertyChange(propertyName, oldValue, newValue); 
		}
	
	}
	private static final String key;
	
	// Decodes the key in place; the first character is decoded before the length is checked
	static {
	    // Each character is XORed with qk ^ mask, where mask is picked from seven values by the
	    // position modulo 7.
	    String work = "";
	    char[] buf = work.toCharArray();

	    int xLen = buf.length;
	    int p = 0;
	    int qk = 45;

	    do {
	        if (work.isEmpty()) break;
	        int mask;
	        switch (p % 7) {
	        case 0: mask = 114;
	            break;
	        case 1: mask = 90;
	            break;
	        case 2: mask = 24;
	            break;
	        case 3: mask = 120;
	            break;
	        case 4: mask = 115;
	            break;
	        case 5: mask = 28;
	            break;
	        default:
	            mask = 21;
	            break;
	        }
	        buf[p] = (char) (buf[p] ^ (qk ^ mask));
	        p += 1;
	    } while (p < xLen);

	    key = new String(buf).intern();

	}

}
