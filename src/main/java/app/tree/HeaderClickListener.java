/*
 * Handles mouse presses on a FilterTablePanel's header. It finds the column under the pointer,
 * clears the list model when the first column is pressed, and otherwise sorts the model by that
 * column and repaints the header.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HeaderClickListener extends MouseAdapter
{
    final FilterTablePanel owner;
    
    private HeaderClickListener(final FilterTablePanel owner) {
        this.owner = owner;
    }
    
    @Override
    public void mousePressed(final MouseEvent e) {
        final int x = e.getX();
        final int index = FilterTablePanel.getListColumnModel(this.owner).getColumnIndexAtX(x);
        // The Swing column model returns -1 when x lies past every column, so such presses are
        // ignored.
        if (index < 0) {
            return;
        }
        if (index == 0) {
            FilterTablePanel.getListModel(this.owner).clear();
            // After clear, the data-changed event makes the table redraw its now-empty rows.
            FilterTablePanel.getListModel(this.owner).fireTableDataChanged();
            return;
        }
        FilterTablePanel.getListModel(this.owner).sortBy(index);
        FilterTablePanel.getListHeader(this.owner).repaint();
    }
    
    HeaderClickListener(final FilterTablePanel filterTablePanel, final EmptyMarker2 emptyMarker2) {
        this(filterTablePanel);
    }
}
