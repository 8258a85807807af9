/*
 * Builds a Swing JTable for one variable, listing each filtered child node whose recorded original
 * value differs from the current formatted result or that carries an override. Values are held per
 * variable and per node in the cells map; setOverride only updates entries already there, and
 * buildTable reads them back. Column names come from literals decoded once at class load, and the
 * header resolves four of them through Messages.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * TableBuilder2 builds a table comparing the original, overridden and current value of each node.
 */
public class TableBuilder2
{
	private CachedRuleNode model;
	private Map<TreeNode4, Map<Node2, CellValue2>> cells;
	private static final String[] columnNames;

	/**
	 * Two packed literals fill one names array; the second call starts at the index the first
	 * returned, so their parts land consecutively.
	 */
	static
	{
		String[] names = new String[5];
		int count = unpack("", 21, 100, names, 0);

		unpack("", 7, 44, names, count);
		columnNames = names;
	}

	// Splits a packed literal into length-prefixed parts and decodes each into out
	private static int unpack(String packed, int firstLength, int seed, String[] out, int index)
	{
		// The first part's length is passed in, and each later part is preceded by one char whose
		// code is its length. For example, firstLength 3 with three chars, then a char of code 2,
		// then two more chars yields two parts and returns index plus 2.
		int length = firstLength;
		int pos = 0;

		while (true)
		{
			// An empty input stores nothing and returns the starting index unchanged.
			if (packed.isEmpty()) return index;
			out[index++] = decode(packed.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= packed.length())
			{
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String encoded, int seed)
	{
		char[] chars = encoded.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			int key;

			switch (i % 7)
			{
				case 0:
					key = 104;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 68;
					break;
				case 4:
					key = 97;
					break;
				case 5:
					key = 61;
					break;
				default:
					key = 7;
					break;
			}
			// Each char is XORed with the seed combined with a key cycling every seven positions,
			// so one key table serves both unpack calls with their own seeds.
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

	public void setOverride(Node2 query, TreeNode4 variable, Score entry)
	{
		// Any exception, including one from a variable with no map, is caught below and handed to
		// AppLog.wrap instead of reaching the caller.
		try
		{
			Map<Node2, CellValue2> choices = cells.get(variable);
			CellValue2 value = choices.get(query);

			try
			{
				// Without an existing entry for the node nothing is stored; the miss is logged
				// with the first column name and the node.
				if (value == null)
				{
					AppLog.printPair(columnNames[0], query);

					return;
				}
			}
			catch (Exception ex)
			{
				throw passThrough(ex);
			}
			// Stores the entry's toString text, which buildTable later compares against the
			// original and current values.
			value.override = entry.toString();
		}
		catch (Exception ex)
		{
			AppLog.wrap(ex);
		}
	}

	private String[] headerLabels()
	{
		// Header order is name index 4, then 1, 2 and 3, each looked up through Messages, giving
		// one label for each of the four row columns.
		return new String[] { Messages.get(columnNames[4]),
			Messages.get(columnNames[1]), Messages.get(columnNames[2]),
			Messages.get(columnNames[3]) };
	}

	public JTable buildTable(TreeNode4 variable)
	{
		Map<Node2, CellValue2> choices = cells.get(variable);

		// An unknown variable yields null rather than an empty table.
		if (choices == null)
		{
			return null;
		}

		TableRule general = model.getRule();
		List<Node2> children = general.getFilteredChildren(true, true, true);
		List<String[]> rows = new ArrayList<>();
		List<Color[]> formats = new ArrayList<>();

		for (Node2 node : children)
		{
			GroupNode2 grp = node.getDelegate();

			if (grp == null)
			{
				continue;
			}

			Cell2 cell = grp.lookupResult(model, variable);
			String total = Formatter.M_M.format(grp, cell);
			CellValue2 value = choices.get(node);

			// Unchanged nodes without an override are left out. Example: original 5, no override
			// and current 7 gives a row; newValue is empty and differs from 5, so column 2 turns
			// yellow, and with no override column 3 stays uncoloured.
			if (!value.original.equals(total) || value.override != null)
			{
				String[] row = new String[4];

				rows.add(row);

				Color[] format = new Color[4];

				formats.add(format);
				row[0] = node.getText();
				row[1] = value.original;

				String newValue = (value.override == null) ? "" : value.override;

				if (!value.original.equals(newValue))
				{
					format[2] = Color.YELLOW;
				}

				row[2] = newValue;
				if (value.override != null)
				{
					// Orange marks an override that the current result does not equal.
					if (!total.equals(newValue))
					{
						format[3] = Color.ORANGE;
					}
				}

				row[3] = total;
			}
		}

		Object[][] cellVals = new Object[rows.size()][];
		// formats grows in step with rows, so row i's colours sit at formats index i.
		JTable board = new JTable(rows.toArray(cellVals), headerLabels());
		TableColumnModel cm = board.getColumnModel();

		// Column 0, the node text, keeps the default renderer; the other three read their colour
		// from formats by column index.
		cm.getColumn(1).setCellRenderer(new ColorBandRenderer(this, formats, 1));
		cm.getColumn(2).setCellRenderer(new ColorBandRenderer(this, formats, 2));
		cm.getColumn(3).setCellRenderer(new ColorBandRenderer(this, formats, 3));

		return board;
	}

	private static Exception passThrough(Exception ex)
	{
		return ex;
	}
}
