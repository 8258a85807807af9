/*
 * A table header that shows a per-column tooltip taken from an array indexed by the column under
 * the mouse.
 */
package app.tree;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class TooltipTableHeader extends JTableHeader {

	 private String[] headerTips;
     public TooltipTableHeader(TableColumnModel columnModel,   
		String headerTips[]) {
         super(columnModel);
         this.headerTips = headerTips;
     }
     
     public String getToolTipText(MouseEvent event) {
         String tip = null;
         java.awt.Point p = event.getPoint();
         // columnAtPoint gives a view index, or -1 off any column; a negative, too large or
         // missing entry is caught and yields null, so no tooltip shows.
         int index = columnAtPoint(p);
         
         try {
             tip = headerTips[index];
         } catch (Exception e) {
             // No tip for this column
       }
       return tip;
     }
}
