package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree/Table Model
 */
class TreeTableModel extends AbstractTableModel implements RowSource {
	private final Workspace session;
	private final int columnCount;
	private final TreeNode4[] attributes;
	private final String[] columnNames;
	private final ImpactMode mode;
	public final String[] columnLabels;
	private final JTree tree;
	private final Set selectedNodes;
	private final RankedIndex rankedIndex;
	private final ExtendedScoreEngine scoreEngine;
	private final SymbolEntry symbol;
	private static final String[] strings;

	/**
	 * Constructor
	 * 
	 * @param session  Workspace
	 * @param mode     Display mode
	 * @param symbol   Symbol entry shown
	 * @param factory  Tree factory
	 */
	TreeTableModel(final Workspace session, final ImpactMode mode, final SymbolEntry symbol,
			final ResultTreeBuilder factory) {
		this.session = session;
		this.mode = mode;
		rankedIndex = session.getOptions();
		scoreEngine = session.getOptionsContext();
		this.symbol = symbol;
		tree = factory.getViewFor(symbol);
		selectedNodes = factory.getSelectedNodes();

		// Create an array of column headers
		columnCount = 3 + session.getModuleLoader().getAttributes().size();
		attributes = new TreeNode4[columnCount];
		columnNames = new String[columnCount];
		columnNames[1] = Messages.getText(strings[10]);
		columnNames[2] = Messages.getText(strings[4]);
		columnLabels = new String[columnCount];
		int index = 3;
		for (final TreeNode4 attr : session.getModuleLoader().getAttributes()) {
			attributes[index] = attr;
			columnNames[index] = attr.getName();
			columnLabels[index] = attr.getLabel();
			index++;
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object getValue(final int rowIndex) {
		return ((DefaultMutableTreeNode) tree.getPathForRow(rowIndex).getLastPathComponent()).getUserObject();
	}

	/**
	 * Get attribute column object
	 * 
	 * @param columnIndex
	 *            TreeNode5 number
	 * @return TreeNode4 column
	 */
	TreeNode4 getColumn(final int columnIndex) {
		return attributes[columnIndex];
	}

	/** {@inheritDoc} */
	@Override
	public int getColumnCount() {
		return columnCount;
	}

	/** {@inheritDoc} */
	@Override
	public Class getColumnClass(final int columnIndex) {
		if (columnIndex == 0) {
			return Boolean.class;
		} else if (columnIndex == 1) {
			return JTree.class;
		} else if (mode == ImpactMode.IMPACT || session.isSlowMode()) {
			return String.class;
		} else {
			return Rank.class;
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getColumnName(final int columnIndex) {
		return columnNames[columnIndex];
	}

	/** {@inheritDoc} */
	@Override
	public int getRowCount() {
		return tree.getRowCount();
	}

	/**
	 * Cast cell reference on to result cell object
	 * 
	 * @param reference
	 *            Cell reference
	 * @return Result cell object, else
	 *         {@code null}
	 */
	private Cell4 asRowValue(final Object reference) {
		try {
			return ((TreeItem2) reference).getCell();
		} catch (final Exception e) {
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		if (columnIndex == 1) {
			return null;
		} else {
			final Object item = getValue(rowIndex);

			try {
				// Selection mark
				if (columnIndex == 0) {
					return selectedNodes.contains(item);
				}

				// Get attribute to correlate
				final TreeNode4 atr = attributes[columnIndex];

				// Return suitable overall impact/weighting
				if (item instanceof Workspace) {
					return getCellValue(atr);

				} else if (item instanceof ProfileRegistry) {
					return getCellValue(atr);

				} else if (item instanceof TreeNode6) {
					return getPathCellValue((TreeNode6) item, null, null, atr);

				} else if (item instanceof ItemColumnRef) {
					return getFilteredCellValue((ItemColumnRef) item, atr);

				} else if (item instanceof PlaceholderNodeB) {
					return getNodeCellValue((PlaceholderNodeB) item, atr);

				} else if (item instanceof ComponentRef) {
					return getEntryCellValue((ComponentRef) item, atr);

				} else if (item instanceof MatchRef) {
					return getLinkCellValue((MatchRef) item, atr);

				} else if (item instanceof RowRef) {
					return getMarkerCellValue((RowRef) item, atr);

				} else if (item instanceof IdPair) {
					final IdPair pair = (IdPair) item;
					return getPathCellValue(pair.getFirst(), pair.getSecond(), null, atr);

				} else if (item instanceof IndirectRef) {
					return getSummaryCellValue((IndirectRef) item, atr);

				} else if (asRowValue(item) != null) {
					return getPropertyCellValue(asRowValue(item), atr);

				} else if (item instanceof Attributes) {
					return getGroupCellValue((Attributes) item, atr);

				} else {
					AppLog.printPair(strings[3], item.getClass());

				}

				// No impact value for object type
				return null;
			} catch (final Exception e) {
				DiagnosticLog.logErrorDetails(e, strings[11], null, item);
				return null;
			}
		}
	}

	// Workspace or analysis profile requested

	/**
	 * Get project or profile cell value
	 * 
	 * @param attribute TreeNode4
	 * @return Result (may be {@code null})
	 */
	private Object getCellValue(final TreeNode4 attribute) {
		Quantity overall;
		if (mode == ImpactMode.IMPACT) {
			overall = scoreEngine.getTotalImpact(attribute, null, symbol);
			if (overall != null && overall.getDoubleValue() != 0) {
				return overall;
			} else {
				return null;
			}
		} else if (session.isFastMode()) {
			return scoreEngine.getTotalRank(attribute, null, symbol);
		} else {
			overall = scoreEngine.getTotalScore(attribute, null, symbol);
			if (overall != null && overall.getDoubleValue() != 0) {
				return overall;
			} else {
				return null;
			}
		}
	}

	// Node range requested

	/**
	 * Get node cell value
	 * 
	 * @param startNode   Placeholder node
	 * @param endNode     Second placeholder node
	 *                    (optional)
	 * @param asset       Asset (optional)
	 * @param attribute   TreeNode4
	 * @return Result (may be {@code null})
	 */
	private Object getPathCellValue(final TreeNode6 startNode, final TreeNode6 endNode, final Asset asset,
			final TreeNode4 attribute) {
		SymbolEntry entry = symbol;
		final SymbolEntry baseEntry = null;
		Quantity overall;
		if (mode == ImpactMode.IMPACT) {
			overall = scoreEngine.getImpact(attribute, startNode, endNode, asset, entry, baseEntry);
			if (overall != null && overall.getDoubleValue() != 0) {
				return overall;

			} else {
				return null;
			}

			// Fast calculation requested
		} else if (session.isFastMode()) {
			return scoreEngine.getRank(attribute, startNode, endNode, asset, entry, baseEntry);

			// Otherwise calculate score
		} else {
			overall = scoreEngine.getScore(attribute, startNode, endNode, asset, entry, baseEntry);
			if (overall != null && overall.getDoubleValue() != 0) {
				return overall;

			} else {
				return null;
			}
		}
	}

	// Filtered result value requested
	private Object getFilteredCellValue(final ItemColumnRef ref, final TreeNode4 attribute) {
		// Symbol does not match
		if (symbol != ref.getSymbol()) {
			// No value
			return null;

			// Symbol matches - choose calculation method
		} else {
			SymbolEntry entry = symbol;
			final SymbolEntry baseEntry = null;
			final TreeNode6 startNode = ref.getNode();
			final TreeNode6 endNode = null;
			final Asset asset = null;
			Quantity overall;
			if (mode == ImpactMode.IMPACT) {
				// Get impact
				overall = scoreEngine.getImpact(attribute, startNode, endNode, asset, entry, baseEntry);
				if (overall != null && overall.getDoubleValue() != 0) {
					return overall;

				} else {
					return null;
				}

				// Fast calculation requested
			} else if (session.isFastMode()) {
				return scoreEngine.getRank(attribute, startNode, endNode, asset, entry, baseEntry);

				// Otherwise calculate score
			} else {
				overall = scoreEngine.getScore(attribute, startNode, endNode, asset, entry, baseEntry);
				if (overall != null && overall.getDoubleValue() != 0) {
					return overall;

				} else {
					return null;
				}
			}
		}
	}

	// Group placeholder node requested
	private Object getNodeCellValue(final PlaceholderNodeB placeholder, final TreeNode4 attribute) {
		// Fast calculation requested
		if (session.isFastMode()) {
			// Impact requested
			if (mode == ImpactMode.IMPACT) {
				return getNodeResult(placeholder, attribute);
			} else {
				return getNodeDetail(placeholder, attribute);
			}

			// Otherwise calculate score
		} else {
			// Impact requested
			if (mode == ImpactMode.IMPACT) {
				return getNodeScore(placeholder, attribute);
			} else {
				return getNodeValue(placeholder, attribute);
			}
		}
	}

	// Placeholder node entry requested
	private Object getEntryCellValue(final ComponentRef ref, final TreeNode4 attribute) {
		SymbolEntry entry = symbol;
		final SymbolEntry baseEntry = null;
		// Select calculation method
		if (mode == ImpactMode.IMPACT) {
			return scoreEngine.getImpact(attribute, ref.getFromNode(), ref.getToNode(), ref.getAsset(), entry,
					baseEntry);
			// Fast calculation requested
		} else if (session.isFastMode()) {
			return scoreEngine.getRank(attribute, ref.getFromNode(), ref.getToNode(), ref.getAsset(),
					entry, baseEntry);
			// Otherwise calculate score
		} else {
			return scoreEngine.getScore(attribute, ref.getFromNode(), ref.getToNode(), ref.getAsset(), entry,
					baseEntry);
		}
	}

	// Placeholder node link requested
	private Object getLinkCellValue(final MatchRef ref, final TreeNode4 attribute) {
		SymbolEntry entry = symbol;
		final SymbolEntry baseEntry = null;
		// Select calculation method
		if (mode == ImpactMode.IMPACT) {
			return scoreEngine.getImpact(attribute, ref.getSourceNode(), ref.getTargetNode(), null, entry, baseEntry);

			// Fast calculation requested
		} else if (session.isFastMode()) {
			return scoreEngine.getRank(attribute, ref.getSourceNode(), ref.getTargetNode(), null, entry, baseEntry);

			// Otherwise calculate score
		} else {
			return scoreEngine.getScore(attribute, ref.getSourceNode(), ref.getTargetNode(), null, entry, baseEntry);
		}
	}

	// Result marker requested
	private Object getMarkerCellValue(final RowRef ref, final TreeNode4 attribute) {
		// Get result item
		final Item item = ref.getItem();
		if (mode == ImpactMode.IMPACT) {
			// Use value if result matches
			if (item.getCode() == symbol) {
				return item.createStyle(attribute);

				// Set blank if no match
			} else {
				return Quantity.blank();
			}

			// Fast calculation requested
		} else if (session.isFastMode()) {
			// Use rank if result matches
			if (item.getCode() == symbol) {
				return item.createWeight(attribute);

				// Set not rated if no match
			} else {
				return Grade.UNRATED;
			}

			// Otherwise calculate score
		} else {
			// Use score if result matches
			if (item.getCode() == symbol) {
				return item.createTextStyle(attribute);

				// Set blank if no match
			} else {
				return Quantity.blank();
			}
		}
	}

	// Result summary requested
	private Object getSummaryCellValue(final IndirectRef ref, final TreeNode4 attribute) {
		final Cell3 summaryValues = scoreEngine.getSummary(ref.getFrom(), symbol,
				ref.getTo(), ref.getAsset(), symbol);
		if (summaryValues == null) {
			return null;
		} else if (mode == ImpactMode.IMPACT) {
			return summaryValues.getImpact(attribute);
		} else if (session.isFastMode()) {
			return summaryValues.getRank(attribute);
		} else {
			return summaryValues.getScore(attribute);
		}
	}

	// Cell value requested
	private Object getPropertyCellValue(final Cell4 cell, final TreeNode4 attribute) {
		final Item item = rankedIndex.lookupResult(cell, symbol);
		if (item == null) {
			return null;
		} else if (mode == ImpactMode.IMPACT) {
			return item.createStyle(attribute);
		} else if (session.isFastMode()) {
			return item.createWeight(attribute);
		} else {
			return item.createTextStyle(attribute);
		}
	}

	// TreeNode4 group requested
	private Object getGroupCellValue(final Attributes group, final TreeNode4 attribute) {
		final ItemResult result = group.getEntry(symbol);
		if (result == null) {
			return null;
		} else if (mode == ImpactMode.IMPACT) {
			return result.getImpact(attribute);
		} else if (session.isFastMode()) {
			return result.getRank(attribute);
		} else {
			return result.getScore(attribute);
		}
	}

	// Get value of node pair
	private Quantity getNodeResult(final PlaceholderNodeB placeholder, final TreeNode4 attribute) {
		SymbolEntry entry = symbol;
		final Quantity quantity = scoreEngine.getImpact(attribute, placeholder.getStartNode(), placeholder.getEndNode(), null, entry, null);
		return quantity;
	}

	// Get value of node pair
	private Double getNodeScore(final PlaceholderNodeB placeholder, final TreeNode4 attribute) {
		SymbolEntry entry = symbol;
		final Quantity quantity = scoreEngine.getImpact(attribute, placeholder.getStartNode(), placeholder.getEndNode(), null, entry, null);
		return quantity.getDoubleValue();
	}

	// Get ranking of node pair
	private Rank getNodeDetail(final PlaceholderNodeB placeholder, final TreeNode4 attribute) {
		final Rank rank = scoreEngine.getRank(attribute, placeholder.getStartNode(), placeholder.getEndNode(), null, symbol, null);
		return rank;
	}

	// Get value of node pair
	private Quantity getNodeValue(final PlaceholderNodeB placeholder, final TreeNode4 attribute) {
		final Quantity quantity = scoreEngine.getScore(attribute, placeholder.getStartNode(), placeholder.getEndNode(), null, symbol, null);
		return quantity;
	}

	/**
	 * Export table contents
	 * 
	 * @param format   Format to save as
	 * @param file     Output file
	 * @throws FileNotFoundException        File not created
	 * @throws UnsupportedEncodingException Encoding type invalid
	 */
	void export(final String format, final File file) throws FileNotFoundException, UnsupportedEncodingException {
		// Export through the project exporter
		if (format.equals(strings[0])) {
			final CompactMarkupWriter spreadsheet = new CompactMarkupWriter(file, strings[13], session);
			ProjectExporter.export(spreadsheet, session, null, null);
			spreadsheet.close();
			return;

			// Export as text report
		} else {
			// Open output file
			final PrintWriter writer = new EncodedFilePrintWriter(file, strings[5]);

			// Build a list of rows/columns to export
			final List<Object> rows = new ArrayList<Object>();

			//
			// Get list of all selected rows/columns
			//

			// User has not selected a full row/column
			if (selectedNodes.isEmpty()) {
				for (int index = 0, rowCount = tree.getRowCount(); index < rowCount; index++) {
					rows.add(getValue(index));
				}

				// An individual row/column is selected
			} else {
				collectSelectedRows(rows);
			}

			//
			// Export list of rows/columns
			//

			// Save as formatted text
			if (format.equals(strings[6])) {
				writeFormattedRows(rows, writer);

				// Save as plain text rows
			} else {
				writeRows(rows, writer);
			}

			// Close output file
			writer.close();
		}
	}

	/**
	 * Add selected rows or columns, with their ancestors, to an export list
	 * 
	 * @param exportList
	 *            Export list
	 */
	private void collectSelectedRows(List<Object> exportList) {
		try {
			final DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			final Enumeration nodes = root.preorderEnumeration();
			while (nodes.hasMoreElements()) {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				final Object userObject = node.getUserObject();
				if (selectedNodes.contains(userObject)) {
					DefaultMutableTreeNode current = node;
					while (current != null) {
						exportList.add(current.getUserObject());
						try {
							current = (DefaultMutableTreeNode) current.getParent();
						} catch (final Exception e) {
							break;
						}
					}
				}
			}
		} catch (final Exception e) {
			AppLog.logError(e);
		}
	}

	/**
	 * Write object list as plain text rows
	 * 
	 * @param exportList
	 *            Object list
	 * @param writer
	 *            Print writer
	 */
	private void writeRows(List<Object> exportList, final PrintWriter writer) {
		// Build column headers
		final ReportWriter4 reportWriter = new ReportWriter4(writer, session);
		for (int index = 1; index < columnNames.length; index++) {
			reportWriter.writeString(columnNames[index]);
		}
		reportWriter.close();

		// Dump row list to output file
		for (final Object command : exportList) {
			writeRow(reportWriter, command);
		}
	}

	/**
	 * Write row as plain text
	 * 
	 * @param writer
	 *            Report writer
	 * @param item
	 *            Table row or column object
	 */
	private void writeRow(final ReportWriter4 writer, final Object item) {
		// Result column
		if (item instanceof TreeNode6) {
			final TreeNode6 node = (TreeNode6) item;
			writer.writeIndexedString(0, node.toString());
			if (!node.hasChildren()) {
				writeCells(node, null, null, writer);
			}

			// Node pair
		} else if (item instanceof IdPair) {
			final IdPair nodePair = (IdPair) item;
			final TreeNode6 endNode = nodePair.getSecond();
			writer.writeIndexedString(1, endNode.toString());
			if (!endNode.hasChildren()) {
				writeCells(nodePair.getFirst(), endNode, null, writer);
			}

			// Result row
		} else if (item instanceof IndirectRef) {
			final IndirectRef rowColRef = (IndirectRef) item;
			writer.writeIndexedString(2, rowColRef.getAsset().getLabel());
			for (int index = 2; index < columnCount; index++) {
				final TreeNode4 atr = attributes[index];
				writer.writeObject(getSummaryCellValue(rowColRef, atr));
			}

			// Cell
		} else if (asRowValue(item) != null) {
			// Cell object
			final Cell4 cell = asRowValue(item);

			// Get cell reference for property type
			final TreeNode6 endNode = cell.getAddress();
			final Asset asset = cell.getColumn();

			// Write column name reference
			writer.writeIndexedString(2, asset.getLabel());

			// Write cells with result column
			writeCells(null, endNode, asset, writer);

			// Filtered result
		} else if (item instanceof ItemColumnRef) {
			final ItemColumnRef ref = (ItemColumnRef) item;
			writer.writeIndexedString(1, ref.getSymbol().getFullText());
			for (int index = 2; index < columnCount; index++) {
				final TreeNode4 attribute = attributes[index];
				writer.writeObject(getFilteredCellValue(ref, attribute));
			}

			// Placeholder node object
		} else if (item instanceof PlaceholderNodeB) {
			final PlaceholderNodeB placeholder = (PlaceholderNodeB) item;
			final TreeNode6 endNode = placeholder.getEndNode();
			writer.writeIndexedString(2, endNode.toString());
			if (!endNode.hasChildren()) {
				for (int index = 2; index < columnCount; index++) {
					final TreeNode4 attribute = attributes[index];
					writer.writeObject(getNodeCellValue(placeholder, attribute));
				}
			}

			// Placeholder node entry object
		} else if (item instanceof ComponentRef) {
			final ComponentRef ref = (ComponentRef) item;
			writer.writeIndexedString(3, ref.getAsset().getLabel());
			for (int index = 2; index < columnCount; index++) {
				final TreeNode4 attribute = attributes[index];
				writer.writeObject(getEntryCellValue(ref, attribute));
			}

			// Unrecognised object
		} else {
			AppLog.printPair(strings[9], item.getClass());
			return;
		}

		// End row
		writer.close();
	}

	/**
	 * Write attribute cells for a node range
	 * 
	 * @param startNode
	 *            Nominated start node (optional)
	 * @param endNode
	 *            Nominated end node (optional)
	 * @param asset
	 *            Nominated asset (optional)
	 * @param writer
	 *            Report writer
	 */
	private void writeCells(final TreeNode6 startNode, final TreeNode6 endNode, final Asset asset, final ReportWriter4 writer) {
		for (int index = 2; index < columnCount; index++) {
			final TreeNode4 atr = attributes[index];
			writer.writeObject(getPathCellValue(startNode, endNode, asset, atr));
		}
	}

	/**
	 * Write formatted object list
	 * 
	 * @param exportList
	 *            Object list
	 * @param writer
	 *            Print writer
	 */
	private void writeFormattedRows(List<Object> exportList, final PrintWriter writer) {
		// Initialise report writer
		final HtmlReportWriter reportWriter = new HtmlReportWriter(writer);

		// Write title block
		if (mode == ImpactMode.IMPACT) {
			reportWriter.beginHeading(1, Messages.getFormattedText(strings[2], TextCase.Sentence));
		} else {
			reportWriter.beginHeading(1, Messages.getFormattedText(strings[1], TextCase.Sentence));
		}
		reportWriter.endHeading(2, symbol.getFullText());

		// Set report table format
		final int headerCount = columnNames.length, lastColumn = headerCount - 1;
		final PageLayout layout = new PageLayout(1.0, 1, lastColumn, "", strings[8], strings[7]);
		reportWriter.setFormat(layout);

		// Build table column headers
		reportWriter.startTable();
		for (int index = 1; index < columnNames.length; index++) {
			reportWriter.writeElement(columnNames[index]);
		}
		reportWriter.endTable();

		// Build one table per row/column
		for (final Object command : exportList) {
			reportWriter.startTable();
			writeFormattedRow(reportWriter, command);
			reportWriter.endTable();
		}

		reportWriter.startList();

		// Finished
		reportWriter.flush();
	}

	/**
	 * Write formatted table row or column
	 * 
	 * @param writer
	 *            Report writer
	 * @param item
	 *            Table row or column object
	 */
	private void writeFormattedRow(final HtmlReportWriter writer, final Object item) {
		// Calculation result column
		if (item instanceof TreeNode6) {
			final TreeNode6 node = (TreeNode6) item;
			writer.writeAltElement(writer.prefixLength(0 * 2) + node.toString());
			if (!node.hasChildren()) {
				writeFormattedCells(writer, node, null, null);
			}

			// Node pair
		} else if (item instanceof IdPair) {
			final IdPair nodePair = (IdPair) item;
			final TreeNode6 endNode = nodePair.getSecond();
			writer.writeAltElement(writer.prefixLength(1 * 2) + endNode.toString());
			if (!endNode.hasChildren()) {
				writeFormattedCells(writer, nodePair.getFirst(), endNode, null);
			}

			// Result row
		} else if (item instanceof IndirectRef) {
			final IndirectRef rowColRef = (IndirectRef) item;
			final Asset asset = rowColRef.getAsset();
			writer.writeAltElement(writer.prefixLength(2 * 2) + asset.getLabel());
			for (int index = 2; index < columnCount; index++) {
				final TreeNode4 atr = attributes[index];
				ResultTreeBuilder.renderValue(writer, getSummaryCellValue(rowColRef, atr));
			}

			// Cell
		} else if (asRowValue(item) != null) {
			// Cell object
			final Cell4 cell = asRowValue(item);

			// Get cell reference for property type
			final TreeNode6 endNode = cell.getAddress();
			final Asset asset = cell.getColumn();

			// Write column name reference
			writer.writeAltElement(writer.prefixLength(2 * 2) + asset.getLabel());

			// Write cells with result column
			writeFormattedCells(writer, null, endNode, asset);

			// Filtered result
		} else if (item instanceof ItemColumnRef) {
			final ItemColumnRef ref = (ItemColumnRef) item;
			final SymbolEntry entry = ref.getSymbol();
			writer.writeAltElement(writer.prefixLength(1 * 2) + entry.getFullText());
			for (int index = 2; index < columnCount; index++) {
				final TreeNode4 attribute = attributes[index];
				ResultTreeBuilder.renderValue(writer, getFilteredCellValue(ref, attribute));
			}

			// Placeholder node object
		} else if (item instanceof PlaceholderNodeB) {
			final PlaceholderNodeB placeholder = (PlaceholderNodeB) item;
			final TreeNode6 endNode = placeholder.getEndNode();
			writer.writeAltElement(writer.prefixLength(2 * 2) + endNode.toString());
			if (!endNode.hasChildren()) {
				for (int index = 2; index < columnCount; index++) {
					final TreeNode4 attribute = attributes[index];
					ResultTreeBuilder.renderValue(writer, getNodeCellValue(placeholder, attribute));
				}
			}

			// Placeholder node entry object
		} else if (item instanceof ComponentRef) {
			final ComponentRef ref = (ComponentRef) item;
			final Asset asset = ref.getAsset();
			writer.writeAltElement(writer.prefixLength(3 * 2) + asset.getLabel());
			for (int index = 2; index < columnCount; index++) {
				final TreeNode4 attribute = attributes[index];
				ResultTreeBuilder.renderValue(writer, getEntryCellValue(ref, attribute));
			}

			// Unrecognised object
		} else {
			AppLog.printPair(strings[12], item.getClass());
		}
	}

	/**
	 * Write formatted result column set
	 * 
	 * @param writer
	 *            Report writer
	 * @param startNode
	 *            Nominated start node (optional)
	 * @param endNode
	 *            Nominated end node (optional)
	 * @param asset
	 *            Nominated asset (optional)
	 */
	private void writeFormattedCells(final HtmlReportWriter writer, final TreeNode6 startNode, final TreeNode6 endNode,
			final Asset asset) {
		for (int index = 2; index < columnCount; index++) {
			final TreeNode4 atr = attributes[index];
			ResultTreeBuilder.renderValue(writer, getPathCellValue(startNode, endNode, asset, atr));
		}
	}

	static {
		// Decode the string table from two length-prefixed blocks
		final String[] decoded = new String[14];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u0003';
		int key = 84;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			if (encoded.isEmpty()) break;
			pos++;
			final char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 102;
					break;
				case 1:
					mask = 48;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 35;
					break;
				default:
					mask = 86;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switch to the second block
			encoded = "";
			length = encoded.length();
			chunkLength = '$';
			key = 63;
			lastBlock = true;
			pos = -1;
		}
		strings = decoded;
	}
}
