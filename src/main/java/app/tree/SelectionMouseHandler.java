/*
 * Lets a press pick a column from a collection through a selection dialog. When the pick differs
 * from the window's primary field, it flushes the session and shows that key with the current
 * page's default and current views.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

class SelectionMouseHandler extends MouseAdapter {
   private final Collection<TreeNode5> selection;
   final KeyWindow owner;

   SelectionMouseHandler(KeyWindow kuWindowOwner, Collection columns) {
      owner = kuWindowOwner;
      selection = columns;
   }
   
   @Override
   public void mousePressed(MouseEvent mouseEvent) {
      TreeNode5 selectedColumn = (new SelectionDialog2(owner.context, selection,
            KeyWindow.getPrimaryField(owner),
            Messages.getModifiers(mouseEvent))).getSelection();
      // This is a reference comparison, so picking the field already shown leaves the window as it
      // is.
      if(selectedColumn == KeyWindow.getPrimaryField(owner)) {
         return;
      }

      owner.session.flush();
      owner.showKey(selectedColumn, owner.currentPage().getDefaultView(),
            owner.currentPage().getCurrentView());
   }
}
