/*
 * Handles presses on the owner panel's table header. The column under the pointer is found from
 * the x coordinate. Column 0 resets the list model and notifies its listeners; any other column
 * sorts by that column and repaints the header.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableHeaderMouseHandler extends MouseAdapter
{

	final SelectableTablePanel owner;

	TableHeaderMouseHandler(SelectableTablePanel this_)
	{
		this.owner = this_;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		int point = e.getX();
		int column = owner.getListColumnModel().getColumnIndexAtX(point);

		// A negative index means the press fell outside every column.
		if (column < 0)
			return;

		if (column == 0)
		{
			this.owner.getListModel().reset();
			this.owner.getListModel().fireTableDataChanged();
			return;
		}
		
		this.owner.getListModel().sortByColumn(column);
		this.owner.getListHeader().repaint();
	}
}
