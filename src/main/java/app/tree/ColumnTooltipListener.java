/*
 * Shows a tooltip per column on a table header. setTooltip keeps a map from column to text, and
 * mouseMoved finds the column under the pointer and changes the header tooltip only when the
 * pointer has entered a different column.
 */
package app.tree;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ColumnTooltipListener extends MouseMotionAdapter
{
    /**
     * Column under the pointer at the last move, or null when it was outside every column;
     * compared by identity to skip repeated updates.
     */
    TableColumn lastColumn;
    Map<TableColumn, String> tooltips = new HashMap<>();

    public void setTooltip(TableColumn column, String tooltip)
    {
        boolean promptEnabled = WindowUtils.isPromptEnabled();
        if (tooltip == null)
        {
            this.tooltips.remove(column);
            if (promptEnabled)
                return;
        }
        this.tooltips.put(column, tooltip);
    }

    @Override
    public void mouseMoved(MouseEvent event)
    {
        JTableHeader header = (JTableHeader)event.getSource();
        TableColumnModel columnModel = header.getTable().getColumnModel();
        // getColumnIndexAtX returns -1 past the columns, leaving column null, so the tooltip
        // becomes the map's value for a null key, which is null unless one was stored.
        int index = columnModel.getColumnIndexAtX(event.getX());
        TableColumn column = null;
        if (index >= 0)
            column = columnModel.getColumn(index);
        if (column != this.lastColumn)
            header.setToolTipText(this.tooltips.get(column));
        this.lastColumn = column;
    }
}
