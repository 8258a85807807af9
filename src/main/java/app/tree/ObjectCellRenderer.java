/*
 * Renders table cells as centered, opaque labels. Null cells show no text on a light gray or
 * selection background; other values get an alternating row color and text from textOf, with the
 * selection background on top when the row is selected. textOf formats Measure values with the
 * clipboard mode of the workspace, and logs the class of any other value before falling back to
 * toString. The empty overrides drop layout, repaint and boolean property-change calls, and the
 * Object firePropertyChange passes on only the property named by keys[1], which the static
 * initializer builds at class load.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class ObjectCellRenderer extends JLabel implements TableCellRenderer {
	private final Workspace context;

	
	public ObjectCellRenderer(Workspace context) {
		this.context = context;
		super.setOpaque(true);
		super.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		boolean stay = WindowUtils.isAlternate();
		if (value == null) {
			super.setText(null);
			// A selected null cell takes the selection background and returns at once, unless
			// WindowUtils.isAlternate() is true; in that case it falls through and ends light
			// gray.
			if (isSelected) {
				setBackground(table.getSelectionBackground());
				if (!( stay)) {
					return this;
				}
			}
			setBackground(Color.LIGHT_GRAY);
			return this;
		}
		// row & 1 picks index 0 for even rows and 1 for odd rows; for example, row 5 uses
		// rowColors[1].
		setBackground(Messages.rowColors[row & 1]);
		super.setText(textOf(context, value));
		if (isSelected) {
			setBackground(table.getSelectionBackground());
		}
		return this;
	}
	
	public static String textOf(Workspace context, Object value) {
		if (value == null) {
			return null;
		}
		// The clipboard mode is read from the workspace on every call, so a mode change shows the
		// next time the cell is rendered.
		if (value instanceof Measure) {
			Measure measure = (Measure)value;
			return measure.format(context.getClipboard().getMode());				
		}
		// Any value that is not a Measure is logged together with its class before its toString is
		// used as the text.
		AppLog.printPair(keys[0], value.getClass());
		return value.toString();
	}
	
	/**
	 * These empty overrides turn layout and repaint requests on this label into no-ops.
	 */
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
	/**
	 * Only events whose name equals keys[1] reach the superclass; a null propertyName makes equals
	 * throw here.
	 */
	@Override protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (propertyName.equals(keys[1])) {
			super.firePropertyChange(propertyName, oldValue, newValue);	
		}
	}		
	private static final String[] keys;
	
	// Decodes the packed keys chunk by chunk; each chunk length follows the previous chunk
	static {
	    String[] values = new String[2];
	    int len = 0;
	    String str = "";
	    int globalLen = str.length();
	    char limit = (char) 23;
	    int seq = -1 ;
	    decode_outer: while (true) {
	        if (str.isEmpty()) break;
	        seq += 1;
	        String work = str.substring(seq, seq + limit);
	        int state = 1 - 1;
	        int inkey=82 ;
	        decode: while (true) {
	        char[] chars = work.toCharArray();
	            int L = chars.length;
	            char[] x = chars;
	            int n = 0;
	            int kl = L;
	            int k = inkey;
	            while (true) {
	                if (state < 0) {
	                	state = 1;
	                } else {
	            	    n += 1 - 1;
	            	    
	                while (kl > n) {
	                    int r = n % 7;
	                    int t = r;
	                    int w = k;
	                    char c = chars[n];
	                    char ch=0;
	                    switch (t) {
	                    case 0:
	                        ch = (char) (w ^ 91);
	                        break;
	                    case 1:
	                        ch = (char) (w ^ 32);
	                        break;
	                    case 2:
	                    	ch = (char) (w ^ 18);
	                        break;
	                    case 3:
	                        ch = (char) (w ^ 82);
	                        break;
	                    case 4:
	    	                ch = (char) (w ^ 62);
	                    
	                        break;
	                    case 5:
	                    	ch = (char) (w ^ 24);
	                        break;
	                    default:
	                    	ch = (char) (w ^ 8);
	                        break;
	                    
	                        
	                    }
	                    x[n] = (char) (c ^ ch);
	                    n += 1;
	                    if (inkey == 0) {
	                        n = inkey;
	                        k = inkey;
	                    }
	                }
	                state = 1;
	              }
	                if (kl <= n) {
	                    String s = new String(x).intern();
	                    state = 1 - 1;
	                    values[len++ ] = s;
	                    seq += limit;
	                    if (seq < globalLen) {
	                        limit = str.charAt(seq);
	                    } else {
	                        break decode_outer;
	                    }
	                    break decode;
	                }
	                if (state <= 0) continue;
	            }
	        }
	    }
	    keys = values;
	}
	

}
