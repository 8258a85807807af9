/*
 * Maps table cells onto the frame's assignment index. Each call resolves the column to a group and
 * the row to an entity through the frame's table model, then reads or writes the index entry for
 * that pair. Read failures yield null and write failures are logged.
 */
package app.tree;

class TableValueAdapter implements TableCellAccessor
{
	final DataBrowserFrame owner;

	private TableValueAdapter(DataBrowserFrame owner)
	{
		this.owner = owner;
	}

	/**
	 * The marker argument is ignored; this package-visible constructor just forwards to the
	 * private one.
	 */
	TableValueAdapter(DataBrowserFrame owner, ConstructorMarker marker)
	{
		this(owner);
	}

	@Override
	public Object getValue(int row, int col)
	{
		try
		{
			SymbolEntry group  = DataBrowserFrame.getTableModel(owner).getColumnAt(col);
			TreeNode6      entity = DataBrowserFrame.getTableModel(owner).getItemAt(row);

			if (group == null || entity == null)
			{
				return null;
			}

			return DataBrowserFrame.getModel(owner).valueFor(entity, group);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public void setValue(Object value, int row, int col)
	{
		try
		{
			SymbolEntry group  = DataBrowserFrame.getTableModel(owner).getColumnAt(col);
			TreeNode6      entity = DataBrowserFrame.getTableModel(owner).getItemAt(row);

			if (group == null || entity == null)
			{
				return;
			}

			// A non-editable entity keeps its current value without any error.
			if (!entity.isEditable())
			{
				return;
			}

			// A value that is not a Tier throws ClassCastException here, which the catch logs.
			Tier currentValue = (Tier)value;
			DataBrowserFrame.getModel(owner).setValueFor(entity, group, currentValue);
		}
		catch (Exception e)
		{
			AppLog.wrap(e);
		}
	}
}
