/*
 * Table cell renderer that reuses one centered, opaque label for every cell, striping rows and
 * choosing the text from the table model's root and row data. For a Node2 root the row's column
 * decides, through its policy and resolveCell, whether the cell is blank, a label, the raw value
 * or a formatted value, with the reporter's score picking the text colour.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ValueCellRenderer extends JLabel implements TableCellRenderer
{
	private static final String valueFormat;
	private final ResultTableModel tableModel;

	public ValueCellRenderer(final ResultTableModel tableModel) {
		this.tableModel = tableModel;
		setOpaque(true);
		// 0 is SwingConstants.CENTER.
		setHorizontalAlignment(0);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int col) {
		final Messages[] styles = AppLog.getRowStyles();
		// row & 1 alternates the stripe: row 4 takes colors[0], row 5 colors[1].
		this.setBackground(Messages.colors[row & 0x1]);
		// Colours are reset on each call because the same label paints every cell.
		this.setForeground(Color.BLACK);
		try {
			if (isSelected) {
				this.setBackground(table.getSelectionBackground());
			}
		}
		catch (Exception e) {
			throw e;
		}
		try {
			if (value == null) {
				this.setText(null);
				return this; }
		}
		catch (Exception e) {
			throw e;
		}
		try {
			final BaseEvaluator resultRow = this.tableModel.getRow(row);
			final TreeNode5 column = resultRow.getColumn();
			// The view column is mapped to the model column so reordered columns still find the
			// right attribute.
			final TreeNode4 attribute = this.tableModel.getAttribute(table.convertColumnIndexToModel(col));
			final Object root = this.tableModel.getRoot();
			if (root instanceof Node2) {
				final Node2 node2 = (Node2)root;
				final FeatureFlags reporter = column.getModel().getReporter();
				final Decision statusOf = column.getPolicy().statusOf(node2);
				final int resolveCell = column.resolveCell(node2, attribute);
				try {
					if (statusOf == Decision.NO) {
						this.setText(null);
						if (styles == null) {
							return this; }
					}
				}
				catch (Exception e) {
					throw e;
				}

				// a resolved value of 0 shows the plain value with highlighting
				if (resolveCell != 0) {
					// A result of 1 gives the short forms: the Score.NS label when the attribute
					// has no flags, the raw value when it has; any other non-zero result, such as
					// 2, goes through valueFormat.
					final boolean single = resolveCell == 1;

					if (!attribute.hasFlags()) {
						try {
							if (single) {
								this.setText(Score.NS.label());
								if (styles == null) {
									return this;
								}
							}
						}
						catch (Exception e) {
							throw e;
						}
					}

					try {
						if (single) {
							this.setText(value.toString());
							if (styles == null) {
								return this;
							}
						}
					}
					catch (Exception e) {
						throw e;
					}

					this.setText(String.format(ValueCellRenderer.valueFormat, value));
					if (styles == null) {
						return this;
					}
				}

				this.setText(value.toString());
				// For a result of 0, the reporter's score for this column, attribute and node
				// turns the text blue when Score.isHighlighted accepts it, black otherwise.
				final Score decide = reporter.decide(resultRow.getColumn(), attribute, node2);
				if (Score.isHighlighted(decide)) {
					this.setForeground(Color.BLUE);
					if (styles == null) {
						return this;
					}
				}
				this.setForeground(Color.BLACK);
				if (styles == null) {
					return this;
				}
			}
			try {
				if (root instanceof Topic) {
					this.setText(value.toString());
					if (styles == null) {
						return this;
					}
				}
			}
			catch (Exception e) {
				throw e;
			}

			this.setText(null);
			return this;
		}
		catch (Exception t) {
			AppLog.wrap(t);
			this.setText(null);
		}
		return this;
	}

	static {
		final char[] chars = "".toCharArray();
		final int length = chars.length;
		int n = 0;
		// the first character is decoded before the length is checked
		do {
			if (chars.length == 0) break;
			final int mask;
			switch (n % 7) {
				case 0:
					mask = 53;
					break;
				case 1:
					mask = 34;
					break;
				case 2:
					mask = 91;
					break;
				case 3:
					mask = 81;
					break;
				case 4:
					mask = 14;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 67;
					break;
			}
			// Characters are XORed with 78 ^ mask; at index 0 that is 78 ^ 53 = 123.
			chars[n] ^= (char)(78 ^ mask);
			++n;
		} while (n < length);
		valueFormat = new String(chars).intern();
	}
}
