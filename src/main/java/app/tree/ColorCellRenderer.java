/*
 * Table cell renderer that paints only a background colour. Rows alternate between two stock
 * colours, and a cell value that is a Color or ColorRole overrides the stripe. It returns itself
 * for every cell, so layout, repaint and boolean property events are dropped, and only one named
 * property change is passed on.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends JLabel implements TableCellRenderer{
     private static final String propertyFilter;

   static {
         
         char[] chars = "".toCharArray();
         for (int i = 0; i < chars.length; i++) {
             chars[i] ^= 0b1101011 ^ (i % 7 == 0 ? 0b0011111 : i % 7 == 1 ? 0b0001001 : i % 7 == 2 ? 0b0000011 : i % 7 == 3 ? 0b0000011
                     : i % 7 == 4 ? 0b1111110 : i % 7 == 5 ? 0b1101011 : 0b0100101);
         }
         propertyFilter =  new String(chars).intern();
   }
   public ColorCellRenderer(){
       super();
       setOpaque(true); //MUST do this for background to show up.
   }

  @Override
   public Component getTableCellRendererComponent(
                          JTable table, Object color,
                          boolean isSelected, boolean hasFocus,
                          int row, int column) {

	// row&1 picks colors[0] for even rows and colors[1] for odd rows. Selection and focus never
	// change the colour, and no text is set.
	setBackground(Messages.colors[row&1]);
	if(color == null){return this;}
	if(color instanceof Color ){
		Color c = (Color)color;
		// This is a reference comparison, so only the Color.WHITE constant keeps the stripe. A
		// separate white Color instance still replaces it.
		if(c != Color.WHITE){
                  setBackground(c);
                 }
	}
	if(color instanceof ColorRole ){
		ColorRole cr = (ColorRole)color;
		Color c = cr.color;
		if(c != Color.WHITE){
                  setBackground(c);
                 }
	}
	

        return this;
    }
    //Layout and repaint requests are ignored.
     @Override
     public void validate() {}
    @Override
    public void revalidate() {}
    @Override
    public void repaint(long tm, int x, int y, int width, int height) {}
    @Override
    public void repaint(Rectangle r) { }

   @Override
   public void invalidate() {}

   @Override
   public void repaint() {}


    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {

        if (propertyName.equals(propertyFilter)) {
                     super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    //Boolean property changes are ignored.
    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    	
    	
    }
   
}
