package app.tree;

import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeExporter {
	private static final String[] strings;
	private final JTree tree;
	private final Workspace model;
	private final DiffTable recorder;
	private final TreeNode4 resolver;
	private final Topic lookupSource;
	private final Map<TreeNode5, Binding2> cellValues;
	private final AppConfig styles;
	private ModuleTree sortState;

	private List<TreeNode5> selectedColumns;

	// Decodes the string table used by this class.
	static {
		final String[] decoded = new String[22];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int offset = -1;
		segments:
		while (true) {
			if (data.isEmpty()) break;
			int seed = 40;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int segment = -1;
			while (true) {
				final int currentSegment = segment;
				final char[] chars = chunk.toCharArray();
				final int limit = chars.length;
				final int mask = seed;
				int index = 0;
				boolean checkEnd = limit > 1;
				while (true) {
					if (checkEnd) {
						if (limit <= index) {
							final String value = new String(chars).intern();
							switch (currentSegment) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < dataLength) {
										chunkLength = data.charAt(offset);
										break;
									}
									strings = decoded;
									break segments;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < dataLength) {
										chunkLength = data.charAt(offset);
										continue segments;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\u0002';
									offset = -1;
									break;
							}
							seed = 27;
							offset++;
							chunk = data.substring(offset, offset + chunkLength);
							segment = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int position = index;
					while (true) {
						final char current = chars[position];
						int key;
						switch (index % 7) {
							case 0:
								key = 77;
								break;
							case 1:
								key = 58;
								break;
							case 2:
								key = 13;
								break;
							case 3:
								key = 6;
								break;
							case 4:
								key = 126;
								break;
							case 5:
								key = 48;
								break;
							default:
								key = 68;
								break;
						}
						chars[position] = (char) (current ^ (mask ^ key));
						index++;
						if (mask != 0) {
							checkEnd = true;
							break;
						}
						position = mask;
					}
				}
			}
		}
	}

	public TreeExporter(final JTree tree, final Workspace model, final TreeNode4 resolver, final Topic lookupSource, final Map<TreeNode5, Binding2> cellValues, final DiffTable recorder) {
		this.tree = tree;
		this.model = model;
		this.resolver = resolver;
		this.lookupSource = lookupSource;
		this.cellValues = cellValues;
		this.styles = model.getCursorState();
		this.sortState = model.getItemStore();
		this.recorder = recorder;
	}

	public void write(final PrintWriter writer, final Collection<Object> selectedPaths, final Collection<TreeNode5> visibleColumns, final ComplianceLevel complianceLevel) {
		final String[] s = AbstractViewPanel.getSharedStrings();
		if (visibleColumns != null || s != null) {
			this.selectedColumns = new ArrayList<TreeNode5>();
			for (final TreeNode5 node : this.model.getItemList()) {
				if (visibleColumns.contains(node)) {
					this.selectedColumns.add(node);
				}
				if (s != null) {
					break;
				}
			}
		}
		else {
			this.selectedColumns = this.model.getItemList();
		}
		final ReportWriter4 report = new ReportWriter4(writer, this.model);
		report.writeString(TreeExporter.strings[8]);
		report.writeString(TreeExporter.strings[13]);
		for (int i = 0; i < this.selectedColumns.size(); ++i) {
			report.writeString(TreeExporter.strings[17]);
			if (s != null) {
				break;
			}
		}
		report.writeString(TreeExporter.strings[16]);
		for (int j = 0; j < this.selectedColumns.size(); ++j) {
			report.writeString(TreeExporter.strings[18]);
			if (s != null) {
				break;
			}
		}
		report.close();
		report.writeString(Messages.get(TreeExporter.strings[14]));
		report.writeString(Messages.get(TreeExporter.strings[0]));
		for (final TreeNode5 node2 : this.selectedColumns) {
			report.writeString(node2.getName());
			if (s != null) {
				break;
			}
		}
		report.writeString(TreeExporter.strings[12]);
		for (final TreeNode5 node : this.selectedColumns) {
			report.writeString(node.getName());
			if (s != null) {
				break;
			}
		}
		report.close();
		final int rowCount = this.tree.getRowCount();
		for (int k = 0; k < rowCount; ++k) {
			final TreePath path = this.tree.getPathForRow(k);
			if (path != null || s != null) {
				final int depth = path.getPathCount();
				final Object pathObject = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
				if ((selectedPaths == null || selectedPaths.isEmpty() || selectedPaths.contains(pathObject)) || s != null) {
					if (pathObject.getClass() == Topic.class) {
						this.writeNode(report, depth, (Topic)pathObject);
						if (s == null) {
							continue;
						}
					}
					if (pathObject.getClass() == GroupNode2.class) {
						this.writeSection(report, depth, (GroupNode2)pathObject, complianceLevel);
						if (s == null) {
							continue;
						}
					}
					if (pathObject instanceof ReferenceNode) {
						this.writeGroup(report, depth, (ReferenceNode)pathObject, complianceLevel);
						if (s == null) {
							continue;
						}
					}
					if (pathObject instanceof TreeNode3) {
						this.writeLeaf(report, depth, (TreeNode3)pathObject, complianceLevel);
						if (s == null) {
							continue;
						}
					}
					if (pathObject instanceof FieldElement) {
						this.writeLeaf(report, depth, ((FieldElement)pathObject).getNode(), complianceLevel);
					}
				}
			}
			if (s != null) {
				break;
			}
		}
	}

	private void writeNode(final ReportWriter4 report, final int depth, final Topic node) {
		report.writeString(TreeExporter.strings[10] + node.getName());
		report.writeString(node.getTitle());
		report.close();
	}

	private void writeGroup(final ReportWriter4 report, final int depth, final ReferenceNode arrayGroup, final ComplianceLevel level) {
		if (arrayGroup == null) {
			return;
		}
		this.writeSection(report, depth, arrayGroup.getDelegate(), level);
	}

	private void writeSection(final ReportWriter4 report, final int depth, final GroupNode2 sectionGroup, final ComplianceLevel level) {
		final String[] s = AbstractViewPanel.getSharedStrings();
		if (sectionGroup == null) {
			return;
		}
		if (sectionGroup.isLeafNode()) {
			report.writeString(TreeExporter.strings[9] + sectionGroup.getIdentifier());
		}
		else {
			report.writeString(TreeExporter.strings[15] + sectionGroup.getIdentifier());
		}
		report.writeIndexedString(depth - 1, sectionGroup.getTitle());
		for (final TreeNode5 node : this.selectedColumns) {
			report.writeString(ValueFormatter.format(level, sectionGroup.lookupResult(this.cellValues.get(node), this.resolver)));
			if (s != null) {
				break;
			}
		}
		report.beginArray();
		final ValueMap cellStyles = this.styles.getStyles(sectionGroup);
		for (final TreeNode5 node2 : this.selectedColumns) {
			if (s != null) {
				return;
			}
			if (cellStyles != null) {
				report.writeString(cellStyles.get(node2, this.resolver));
			}
			else {
				report.beginArray();
			}
		}
		report.close();
	}

	private void writeLeaf(final ReportWriter4 report, final int depth, final TreeNode3 leaf, final ComplianceLevel level) {
		final String[] s = AbstractViewPanel.getSharedStrings();
		if (leaf == null) {
			return;
		}
		report.writeString(TreeExporter.strings[11] + leaf.getIdentifier());
		report.writeIndexedString(depth - 1, leaf.toString());
		for (final TreeNode5 node : this.selectedColumns) {
			final CreditRating result = this.cellValues.get(node).getSource().evaluate(leaf, this.resolver);
			if (s != null) {
				break;
			}
			if (result.getKind() == 2 && this.model.getClipboard().getMode() == 1) {
				report.beginArray();
			}
			else {
				report.writeString(CreditRating.formatByMeasure(level, result));
			}
		}
		report.writeString(TreeExporter.strings[21] + leaf.getDetail());
		final ValueMap cellStyles = this.styles.getStyles(leaf);
		for (final TreeNode5 node2 : this.selectedColumns) {
			if (s != null) {
				return;
			}
			if (cellStyles != null) {
				report.writeString(cellStyles.get(node2, this.resolver));
			}
			else {
				report.beginArray();
			}
		}
		report.close();
	}

	public void read(final Reader readerIn) {
		final String[] s = AbstractViewPanel.getSharedStrings();
		final CsvReader report = new CsvReader(readerIn, this.model.getClipboard().getDelimiter());
		if (report.getHeader(0).equalsIgnoreCase(TreeExporter.strings[1])) {
			this.readRecords(report);
			if (s == null) {
				return;
			}
		}
		this.readRows(report);
	}

	private void readRows(final CsvReader csvTable) {
	}

	private void readRecords(final CsvReader csvTable) {
		final String[] strings = AbstractViewPanel.getSharedStrings();
		final ColumnMap map = new ColumnMap(this, csvTable.getHeaderCount());
		csvTable.advance();
		for (int i = 0; i < csvTable.getHeaderCount(); ++i) {
			final String header = csvTable.getHeader(i);
			if (header.equalsIgnoreCase(TreeExporter.strings[1])) {
				map.headerIndex = i;
				if (strings == null) {
					continue;
				}
			}
			if (header.equalsIgnoreCase(TreeExporter.strings[12])) {
				map.valueIndex = i;
				if (strings == null) {
					continue;
				}
			}
			if (header.equalsIgnoreCase(TreeExporter.strings[2])) {
				final String trim = csvTable.getValue(i).trim();
				final TreeNode5 column = Lookup.findColumn(this.model, trim);
				if (column != null) {
					map.keys[i] = column;
				}
				if (strings == null) {
					continue;
				}
			}
			if (header.equalsIgnoreCase(TreeExporter.strings[6])) {
				final String trim = csvTable.getValue(i).trim();
				final TreeNode5 column = Lookup.findColumn(this.model, trim);
				if (column != null) {
					map.extraKeys[i] = column;
				}
			}
			if (strings != null) {
				break;
			}
		}
		final List<String> keyNames = new ArrayList<String>();
		for (int j = 0; j < map.getSize(); ++j) {
			final TreeNode5 key = map.keys[j];
			if (strings != null) {
				break;
			}
			if (key != null) {
				keyNames.add(key.getName());
			}
		}
		LogWindow.logLine(LogLevel.INFO, TreeExporter.strings[4] + keyNames);
		try {
			do {
				if (!csvTable.advance()) {
					return;
				}
				final String field0 = csvTable.getValue(map.headerIndex);
				if (strings != null) {
					return;
				}
				if (field0.length() < 2) {
					AppLog.printPair(TreeExporter.strings[19], field0.length());
				}
				final String itemKey = field0.substring(2);
				if (field0.startsWith(TreeExporter.strings[5])) {
					if (!this.applyLookup(csvTable, itemKey, map)) {
						LogWindow.logFrom(this.lookupSource, itemKey);
					}
					continue;
				}
				if (field0.startsWith(TreeExporter.strings[20])) {
					if (this.applyLookup(csvTable, itemKey, map)) {
						continue;
					}
					LogWindow.logFromSource(this.lookupSource, itemKey);
					continue;
				}
				if (field0.startsWith(TreeExporter.strings[3])) {
					if (!this.applyReference(csvTable, itemKey, map)) {
						LogWindow.reportMissingF(itemKey);
					}
				}
			} while (strings == null);
		}
		catch (final Exception e) {
			AppLog.logError(e);
		}
	}

	private boolean applyLookup(final CsvReader table, final String subnitKey, final ColumnMap map) {
		final SubTopic subnitName = this.lookupSource.getOrCreateChild(subnitKey);
		if (subnitName == null) {
			return false;
		}
		this.applyValues(table, map, subnitName);
		return true;
	}

	private boolean applyReference(final CsvReader table, final String identifier, final ColumnMap map) {
		final AppRegistry registry = Services.getRegistry();
		final String key = (map.valueIndex < 0) ? null : table.getValue(map.valueIndex);
		final String text = (key != null && key.startsWith(TreeExporter.strings[7])) ? key.substring(2) : null;
		final TreeNode3 node = registry.findNodeByKey(identifier, text);
		if (node == null) {
			LogWindow.reportMissingF(identifier);
			return false;
		}
		this.applyValues(table, map, node);
		return true;
	}

	private void applyValues(final CsvReader table, final ColumnMap map, final TreeItem target) {
		final String[] sharedStrings = AbstractViewPanel.getSharedStrings();
		final AppConfig compactView = this.model.getCursorState();
		for (int i = 0; i < map.getSize(); ++i) {
			final TreeNode5 column = map.keys[i];
			if (column != null) {
				final String rawValue = table.getValue(i);
				final Score score = this.parseFormat(rawValue);
				if (score == null) {
					LogWindow.reportBadName(rawValue);
				}
				else if (!Score.isEmpty(score)) {
					if (this.recorder != null) {
						this.recorder.updateCell(target, column, score);
					}
					target.setValue(this.cellValues.get(column), this.resolver, score);
				}
			}
			final TreeNode5 layoutColumn = map.extraKeys[i];
			if (layoutColumn != null) {
				final String rawValue = table.getValue(i);
				if (rawValue != null && rawValue.length() > 0) {
					compactView.putText(layoutColumn, target, this.resolver, rawValue);
				}
			}
			if (sharedStrings != null) {
				break;
			}
		}
	}

	private Score parseFormat(String s) {
		// drop anything from the first '(' on
		final int compactBase = s.indexOf(40);
		if (compactBase >= 0) {
			s = s.substring(0, compactBase);
		}
		final Score parsed = Score.fromName(s);
		if (parsed != null) {
			return parsed;
		}
		try {
			return Score.fromValue(Numbers.parseDouble(s));
		}
		catch (Exception nfEx) {
			return null;
		}
	}
}
