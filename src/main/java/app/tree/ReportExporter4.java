package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReportExporter4 {

	private static final String[] messages;

	static {
		// Decodes the packed message table; the length of each following chunk
		// is stored as a character right after the previous chunk.
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\t';
		int pos = -1;
		outer: while (true) {
			if (packed.isEmpty()) break;
			int key = 85;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 60;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 63;
						break;
					case 3:
						mask = 110;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 127;
						break;
					default:
						mask = 70;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String text = new String(chars).intern();
				decoded[count++] = text;
				pos += chunkLength;
				if (stage == 0) {
					if (pos >= packedLength)
						break outer;
					chunkLength = packed.charAt(pos);
				} else {
					if (pos < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = packed.length();
					chunkLength = '\u0004';
					pos = -1;
				}
				key = 11;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		messages = decoded;
	}

	private final List<SymbolEntry> columns;

	private final List<Adjustment> summaryColumns;

	private final MultiLogger writer;

	private final boolean inlineNotes;

	private final boolean collectNotes;

	public ReportExporter4(List<SymbolEntry> columns,
			List<Adjustment> summaryColumns, MultiLogger writer,
			boolean inlineNotes, boolean collectNotes) {
		this.columns = columns;
		this.summaryColumns = summaryColumns;
		this.writer = writer;
		this.inlineNotes = inlineNotes;
		this.collectNotes = collectNotes;
	}

	public void writeReport(List<TreeNode6> list, boolean primary) {
		String[] output = ProjectContext2.currentState();
		if (EditionConfig.isSecondary()) {
			writeSummaryReport(list, primary);
			if (output != null)
				return;
		}
		writeColumnReport(list, primary);
	}

	private void writeColumnReport(List<TreeNode6> list, boolean primary) {
		String[] lives = ProjectContext2.currentState();
		NoteList notes = null;
		String[] msgs = lives;
		if (collectNotes) {
			notes = new NoteList();
		}
		writer.flush();
		List row = new ArrayList();
		row.add(new TreeNode(CellStyle2.BOLD, Messages.get(messages[1])));
		// the header row is only written once every column has been added
		Iterator<SymbolEntry> iterator = columns.iterator();
		while (true) {
			if (iterator.hasNext()) {
				SymbolEntry category = iterator.next();
				row.add(new TreeNode(CellStyle2.BOLD_HIDDEN, category.getPrefix()));
				if (msgs == null)
					break;
				continue;
			}
			writer.writeAll(row);
			break;
		}

		for (TreeNode6 node : list) {
			writeNodeTree(notes, node, list, primary);
			if (msgs == null)
				return;
		}
		writer.reset();
		flushNotes(notes);
		writer.start();
	}

	private void writeSummaryReport(List<TreeNode6> list, boolean primary) {
		String[] lives = ProjectContext2.currentState();
		NoteList notes = null;
		String[] msgs = lives;
		if (collectNotes) {
			notes = new NoteList();
		}
		writer.flush();

		List row = new ArrayList();
		row.add(new TreeNode(CellStyle2.BOLD, Messages.get(messages[3])));
		Iterator<Adjustment> iterator = summaryColumns.iterator();
		while (true) {
			if (iterator.hasNext()) {
				Adjustment adjustment = iterator.next();
				row.add(new TreeNode(CellStyle2.BOLD_HIDDEN, adjustment.getLabel()));
				if (msgs == null)
					break;
				continue;
			}
			writer.writeAll(row);
			break;
		}

		for (TreeNode6 node : list) {
			writeSummaryNodeTree(notes, node, list, primary);
			if (msgs == null)
				return;
		}
		writer.reset();
		flushNotes(notes);
		writer.start();
	}

	private void writeNodeTree(NoteList notes, TreeNode6 node,
			List<TreeNode6> list, boolean primary) {
		String[] texts = ProjectContext2.currentState();
		if (!list.contains(node))
			return;
		List<TreeNode6> members = node.getChildren();
		if (members == null || members.size() == 0) {
			writer.setDepth(1 + columns.size());
			writer.write(node.toString());
			Iterator<SymbolEntry> iterator = columns.iterator();
			while (true) {
				if (iterator.hasNext()) {
					writeCell(notes, node, iterator.next(), primary);
					if (texts != null)
						continue;
				} else {
					writer.finish();
				}
				if (texts == null)
					break;
				return;
			}
		}
		for (TreeNode6 child : members) {
			writeNodeTree(notes, child, list, primary);
			if (texts == null)
				break;
		}
	}

	private void writeSummaryNodeTree(NoteList notes, TreeNode6 node,
			List<TreeNode6> list, boolean primary) {
		String[] captions = ProjectContext2.currentState();
		if (!list.contains(node))
			return;
		List<TreeNode6> members = node.getChildren();
		if (members == null || members.size() == 0) {
			writer.setDepth(1 + summaryColumns.size());
			writer.write(node.toString());
			Iterator<Adjustment> iterator = summaryColumns.iterator();
			while (true) {
				if (iterator.hasNext()) {
					writeSummaryCell(notes, node, iterator.next(), primary);
					if (captions != null)
						continue;
				} else {
					writer.finish();
				}
				if (captions == null)
					break;
				return;
			}
		}
		for (TreeNode6 child : members) {
			writeSummaryNodeTree(notes, child, list, primary);
			if (captions == null)
				break;
		}
	}

	void writeRowValues(MultiLogger writer, TreeNode6 node) {
		String[] labels = ProjectContext2.currentState();
		NoteList notes = null;
		String[] msgs = labels;
		if (collectNotes) {
			notes = new NoteList();
		}
		writer.flush();
		List row = new ArrayList();
		row.add(new TreeNode(CellStyle2.PLAIN, ""));
		Iterator<SymbolEntry> iterator = columns.iterator();
		while (true) {
			if (iterator.hasNext()) {
				SymbolEntry category = iterator.next();
				row.add(new TreeNode(CellStyle2.BOLD_HIDDEN, category.getPrefix()));
				if (msgs == null)
					break;
				continue;
			}
			writer.writeAll(row);
			writer.setDepth(row.size());
			writer.write(Messages.get(messages[0]));
			break;
		}

		Iterator<SymbolEntry> cells = columns.iterator();
		while (true) {
			if (cells.hasNext()) {
				writeCell(notes, node, cells.next(), false);
				if (msgs == null)
					break;
				continue;
			}
			writer.finish();
			writer.setDepth(row.size());
			writer.write(Messages.get(messages[2]));
			break;
		}
		for (SymbolEntry category : columns) {
			Quantity quantity = node.getValue2(category);
			if (msgs == null)
				return;
			if (quantity == null) {
				writer.write("");
				if (msgs == null)
					writer.write(quantity.toString());
			} else
				writer.write(quantity.toString());
			if (msgs == null)
				break;
		}
		writer.finish();
		writer.reset();
		flushNotes(notes);
		writer.start();
	}

	void writeSummaryRowValues(MultiLogger writer, TreeNode6 node) {
		String[] labels = ProjectContext2.currentState();
		NoteList notes = null;
		String[] msgs = labels;
		if (collectNotes) {
			notes = new NoteList();
		}
		writer.flush();
		List row = new ArrayList();
		row.add(new TreeNode(CellStyle2.PLAIN, ""));
		Iterator<Adjustment> iterator = summaryColumns.iterator();
		while (true) {
			if (iterator.hasNext()) {
				Adjustment adjustment = iterator.next();
				row.add(new TreeNode(CellStyle2.BOLD_HIDDEN, adjustment.getLabel()));
				if (msgs == null)
					break;
				continue;
			}
			writer.writeAll(row);
			writer.setDepth(row.size());
			writer.write(Messages.get(messages[5]));
			break;
		}

		Iterator<Adjustment> cells = summaryColumns.iterator();
		while (true) {
			if (cells.hasNext()) {
				writeSummaryCell(notes, node, cells.next(), false);
				if (msgs == null)
					break;
				continue;
			}
			writer.finish();
			writer.setDepth(row.size());
			writer.write(Messages.get(messages[4]));
			break;
		}
		for (Adjustment adjustment : summaryColumns) {
			Quantity quantity = node.getValueFor(adjustment);
			if (msgs == null)
				return;
			if (quantity == null) {
				writer.write("");
				if (msgs == null)
					writer.write(quantity.toString());
			} else
				writer.write(quantity.toString());
			if (msgs == null)
				break;
		}
		writer.finish();
		writer.reset();
		flushNotes(notes);
		writer.start();
	}

	private void writeCell(NoteList notes, TreeNode6 node, SymbolEntry category,
			boolean primary) {
		String[] lifetimes = ProjectContext2.currentState();
		if (primary) {
			writeCellDetail(notes, node, category);
			if (lifetimes != null)
				return;
		}
		writeCellValue(notes, node, category);
	}

	private void writeCellValue(NoteList notes, TreeNode6 node,
			SymbolEntry category) {
		Tier setting = node.getRule(category);
		if (setting == null) {
			writer.write(" ");
			return;
		}

		writer.commit();
		Quantity value = setting.effectiveValue();
		writer.writeSecondary(value.toString());

		String text = "";
		String label = setting.getLabel();
		if (label != null && label.length() > 0)
			text = text + label;
		appendNotes(notes, text, setting.getItems());
		writer.rollback();
	}

	private void writeCellDetail(NoteList notes, TreeNode6 node,
			SymbolEntry category) {
		Quantity quantity = node.getValue2(category);
		if (Quantity.isNullOrBlank(quantity)) {
			writer.write(" ");
			return;
		}

		Tier setting = node.getRule(category);

		writer.commit();
		writer.writeSecondary(quantity.toString());
		if (setting != null) {
			String string = "";
			String label = setting.getLabel();
			if (label != null && label.length() > 0)
				string += label;
			appendNotes(notes, string, setting.getItems());
		}
		writer.rollback();
	}

	private void writeSummaryCell(NoteList notes, TreeNode6 node,
			Adjustment adjustment, boolean primary) {
		String[] descriptions = ProjectContext2.currentState();
		if (primary) {
			writeSummaryCellDetail(notes, node, adjustment);
			if (descriptions != null)
				return;
		}
		writeSummaryCellValue(notes, node, adjustment);
	}

	private void writeSummaryCellValue(NoteList notes, TreeNode6 node,
			Adjustment adjustment) {
		Tier setting = node.findRule(adjustment);
		if (setting == null) {
			writer.write(" ");
			return;
		}

		writer.commit();
		Quantity value = setting.effectiveValue();
		writer.writeSecondary(value.toString());

		String text = "";
		String label = setting.getLabel();
		if (label != null && label.length() > 0)
			text = text + label;
		appendNotes(notes, text, setting.getItems());
		writer.rollback();
	}

	private void writeSummaryCellDetail(NoteList notes, TreeNode6 node,
			Adjustment adjustment) {
		Quantity quantity = node.getValueFor(adjustment);
		if (Quantity.isNullOrBlank(quantity)) {
			writer.write(" ");
			return;
		}

		Tier setting = node.findRule(adjustment);

		writer.commit();
		writer.writeSecondary(quantity.toString());
		if (setting != null) {
			String string = "";
			String label = setting.getLabel();
			if (label != null && label.length() > 0)
				string += label;
			appendNotes(notes, string, setting.getItems());
		}
		writer.rollback();
	}

	private void appendNotes(NoteList notes, String text, Set<TypeNode> items) {
		String[] summaries = ProjectContext2.currentState();

		if (notes == null)
			return;

		int size;
		scan: {
			if (items.size() > 0) {
				Iterator iterator = ItemRegistry.getSortedItems().iterator();
				do {
					if (!iterator.hasNext())
						break;
					TypeNode item = (TypeNode) iterator.next();
					size = items.contains(item) ? 1 : 0;
					// without a state the containment flag decides whether a note is added
					if (summaries == null)
						break scan;
					if (size != 0 && !ItemRegistry.containsItem(item)) {
						if (text.length() > 0)
							text += "\n";
						text += item.summarize();
					}
				} while (summaries != null);
			}
			size = text.length();
		}
		if (size > 0) {
			int index = notes.add(text);
			if (inlineNotes) {
				writer.start();
				for (int i = 0; i < notes.size(); i++) {
					String note = notes.get(i + 1);
					writer.startGroup(note);
					if (summaries == null)
						return;
				}
				if (summaries != null)
					return;
			}
			writer.writeAllTargets(String.format(messages[7], index));
		}
	}

	private void flushNotes(NoteList notes) {
		String[] lives = ProjectContext2.currentState();
		if (notes == null)
			return;
		if (notes.size() == 0)
			return;
		writer.start();
		for (int i = 0; i < notes.size(); i++) {
			int index = i + 1;
			String text = notes.get(index);
			String title = String.format(messages[6], index);
			writer.writeRange(2, -1, title, text);
			if (lives == null)
				return;
		}
		writer.start();
	}
}
