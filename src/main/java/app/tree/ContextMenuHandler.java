/*
 * Gives a table host a popup menu with one item to hide a column and one to show columns from a
 * given list, opened on right-button presses.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class ContextMenuHandler extends MouseAdapter {
   final TableHost owner;
   private final JPopupMenu popupMenu;
   
   ContextMenuHandler(TableHost tableHost, List columnList) {
      owner = tableHost;
      popupMenu = new JPopupMenu();
      popupMenu.add(new JMenuItem(new HideColumnAction(tableHost, null)));
      popupMenu.add(new JMenuItem(new ShowColumnsAction(tableHost, columnList,
            null)));
   }

   @Override
   public void mousePressed(MouseEvent e) {
      // The press goes to owner first, and the button check and menu anchor then use the event
      // that getLastEvent returns.
      TableHost.recordPress(owner, e);
      if(SwingUtilities.isRightMouseButton(TableHost.getLastEvent(owner))) {
         // The menu opens at the top-left corner of the pressed component, not at the pointer.
         popupMenu.show(TableHost.getLastEvent(owner).getComponent(), 0, 0);
      }
   }
}
