/*
 * Opens an editor when a row of the table is double-clicked in model column 1 with button 1. The
 * row's value from the RowSource must be Attributes; applyEntry hands its ConfigEntry to
 * ItemEditors.editItem and, when the edit is accepted, marks the workspace dirty and drops its
 * options. After a successful edit the table model fires a data change and the registered tasks
 * run.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class DoubleClickRowListener extends MouseAdapter
{
    private Workspace owner;
    private final JTable table;
    private RowSource model;
    /**
     * Tasks run in list order after each successful edit.
     */
    private List<Task> listeners = new ArrayList<>();

    public DoubleClickRowListener(Workspace owner, JTable table, RowSource model)
    {
        this.owner = owner;
        this.table = table;
        this.model = model;
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        int mode = Flags.getMode();
        Point point = event.getPoint();
        // rowAtPoint returns -1 below the last row, which ends handling.
        int row = this.table.rowAtPoint(point);
        if (row < 0)
            return;
        int column = this.table.columnAtPoint(point);
        // The view column is converted to a model index, so the trigger stays on model column 1
        // even after the user reorders columns.
        if (this.table.convertColumnIndexToModel(column) != 1)
            return;
        // Button 1 is MouseEvent.BUTTON1; a click count below 2 rejects single presses, so only
        // the second press of a double click opens the editor.
        if (event.getButton() != 1)
            return;
        if (event.getClickCount() < 2)
            return;
        Object value = this.model.getValue(row);
        Attributes attributes = null;
        if ((value instanceof Attributes))
            attributes = (Attributes)value;
        if (attributes == null)
            return;
        // When the editor reports no change, the table is not refreshed and no task runs.
        if (!applyEntry(attributes, Messages.getConfiguration(event)))
            return;
        this.model.fireTableDataChanged();
        for (Task task : this.listeners)
        {
            task.run();
            if (mode == 0)
                break;
        }
    }

    /**
     * Returns true only when editItem reports the entry was edited; only then are the workspace
     * marked dirty and its options dropped.
     */
    public boolean applyEntry(Attributes attributes, GraphicsConfiguration configuration)
    {
        attributes.getDefinition();
        ConfigEntry entry = attributes.getType();
        if (ItemEditors.editItem(this.owner, entry, configuration))
        {
            this.owner.markDirty();
            this.owner.dropOptions();
            return true;
        }
        return false;
    }
}
