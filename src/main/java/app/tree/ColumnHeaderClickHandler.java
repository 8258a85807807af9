/*
 * Handles a press on the tree table's column header: the pointer position picks a model column,
 * which can then clear the sort, add or remove that column's filter, or sort by its key. A
 * labelled block lets any step end the chain early, and the fireTableDataChanged after the block
 * runs on every path. Whether the chain goes on after a step depends on whether AbstractViewPanel
 * reports shared strings.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ColumnHeaderClickHandler extends MouseAdapter {
   final TreeTablePanel owner;

   @Override
   public void mousePressed(MouseEvent mouseEvent) {
      boolean hasSharedStrings = AbstractViewPanel.getSharedStrings() != null;
      // The view index is turned into a model index so the checks below still match the right
      // column after columns are dragged into a new order.
      int c = TreeTablePanel.columnModelOf(owner).
            getColumnIndexAtX(mouseEvent.getX());
      c = TreeTablePanel.tableOf(owner).convertColumnIndexToModel(c);
      // Each break leaves only this block, so the data-change notice after it still fires.
      handled: {
         if(c == TreeTablePanel.modelOf(owner).toggleIndex) {
            TreeTablePanel.modelOf(owner).clearSort();
            if(!hasSharedStrings) {
               break handled;
            }
         }

         if(TreeTablePanel.modelOf(owner).findFilter(c) != null) {
            // With shared strings present, a left click goes on to the right-button check below
            // and stops there. Example: a left click on a filtered column with no shared strings
            // adds the filter, repaints, refreshes the filter panel if one exists and ends.
            if(SwingUtilities.isLeftMouseButton(mouseEvent)) {
               TreeTablePanel.modelOf(owner).
                     addFilter(TreeTablePanel.modelOf(owner).findFilter(c));
               TreeTablePanel.tableOf(owner).getTableHeader().repaint();
               TreeTablePanel.tableOf(owner).repaint();
               if(TreeTablePanel.filterPanelOf(owner) == null) {
                  break handled;
               }
               TreeTablePanel.refreshFilters(owner,
                     TreeTablePanel.selectedFiltersOf(owner));

               if(!hasSharedStrings) {
                  break handled;
               }
            }

            if(!SwingUtilities.isRightMouseButton(mouseEvent)) {
               break handled;
            }
            TreeTablePanel.modelOf(owner).
                  removeFilter(TreeTablePanel.modelOf(owner).findFilter(c));
            TreeTablePanel.tableOf(owner).repaint();
            TreeTablePanel.tableOf(owner).getTableHeader().repaint();
            if(!hasSharedStrings) {
               break handled;
            }
         }

         // Sorting is reached only when the column has no filter, or on a right click while shared
         // strings are present.
         if(TreeTablePanel.modelOf(owner).findSortKey(c) != null) {
            TreeTablePanel.dataModelOf(owner).getSorter().sortBy(TreeTablePanel.
                  modelOf(owner).findSortKey(c));
            TreeTablePanel.tableOf(owner).repaint();
            TreeTablePanel.tableOf(owner).getTableHeader().repaint();
         }
      }

      TreeTablePanel.modelOf(owner).fireTableDataChanged();
   }

   private ColumnHeaderClickHandler(TreeTablePanel columnKeyModel) {
      owner = columnKeyModel;
   }

   /**
    * The extra parameter only selects this overload, which delegates to the private constructor.
    */
   ColumnHeaderClickHandler(TreeTablePanel columnKeyModel, ReservedPlaceholder accessTag) {
      this(columnKeyModel);
   }
}
