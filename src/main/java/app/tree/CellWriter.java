/*
 * Writes a flat table through a ReportWriter4: a two-record header of five cells each, then, for
 * each field passed in, one five-cell record per item and column pair that holds a non-empty
 * value. Values come from the workspace's cursor state as one ValueMap per field, looked up by
 * item and column. Each group of writeString calls is followed by close(). The column list starts
 * with TreeNode4.NONE and then the module attributes, so values with no attribute are written too.
 */
package app.tree;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class CellWriter {
	
	private final ReportWriter4 writer;
	private final AppConfig renderer;
	private final List<TreeNode4> columns;
	private final List<TreeNode5> items;
	
	public CellWriter(Workspace model, PrintWriter buffer) {
		this.writer = new ReportWriter4(buffer, model);
		this.renderer = model.getCursorState();
		this.items = model.getItemList();
		this.columns = new ArrayList<TreeNode4>();
		this.columns.add(TreeNode4.NONE);
		this.columns.addAll(model.getModuleLoader().getAttributes());
	}
	
	/**
	 * The first five strings are written as given and the next five through Messages.localize,
	 * with close() after each group, so the two header records match the five cells written per
	 * value in writeCell.
	 */
	private void writeHeader() {
		writer.writeString(strings[8]);
		writer.writeString(strings[6]);
		writer.writeString(strings[1]);
		writer.writeString(strings[2]);
		writer.writeString(strings[0]);
		writer.close();
		writer.writeString(Messages.localize(strings[3]));
		writer.writeString(Messages.localize(strings[5]));
		writer.writeString(Messages.localize(strings[4]));
		writer.writeString(Messages.localize(strings[9]));
		writer.writeString(Messages.localize(strings[7]));
		writer.close();
	}
	
	/**
	 * Writes the header, then each element of range; when AbstractViewPanel.getSharedStrings()
	 * returns non-null the loop stops after the first element.
	 */
	public void writeCells(List<Node2> range) {
		writeHeader();
		String[] symbolic = AbstractViewPanel.getSharedStrings();
		for (TreeItem brick: range) {
			writeCell(brick);
			if (symbolic != null) {
				break;
			}
		}
	}
	
	/**
	 * Same steps as writeCells, for a list of TreeNode3 elements.
	 */
	void writeRows(List<TreeNode3> range) {
		writeHeader();
		String[] symbolic = AbstractViewPanel.getSharedStrings();
		for (TreeItem field: range) {
			writeCell(field);
			if (symbolic != null) {
				break;
			}
		}
	}
	
	private void writeCell(TreeItem field) {
		String[] symbolic = AbstractViewPanel.getSharedStrings();
		ValueMap values = renderer.valuesFor(field);
		// A field with no ValueMap writes nothing, not even an empty record.
		if (values == null) {
			return;
		}
		for (TreeNode5 column: items) {
			for (TreeNode4 header: columns) {
				String assigned = values.get(column, header);
				if (symbolic != null) {
					break;
				}
				// Null and empty values are both skipped; for example, two items and one attribute
				// give 2 x 2 = 4 lookups, so at most four records for this field.
				if (assigned != null) {
					if (!assigned.isEmpty()) {
						writer.writeString(field.getText());
						writer.writeString(field.getTitle());
						writer.writeString(column.getName());
						writer.writeString(header.getName());
						writer.writeString(assigned);
						writer.close();
					}
				}
			}
			if (symbolic != null) {
				break;
			}
		}
	}
	
	private final static String[] strings;

	// Decodes the packed string table in two passes, each with its own seed.
	static {
		String[] array = new String[10];
		int n = 0;
		String str = "";
		int size = str.length();
		int m = -1;
		char ch = 7;
		int xor = 39;
		boolean sep = false;
		while (true) {
			if (str.isEmpty()) break;
			m++;
			// m is moved past the length character before each chunk; the first chunk's length is
			// ch's starting value, and each later one is the character just after the previous
			// chunk.
			char[] cs = str.substring(m, m + ch).toCharArray();
			int l = cs.length;
			int j = 0;
			do {
				int key;
				switch (j%7) {
					case 0: key = 51; break;
					case 1: key = 6; break;
					case 2: key = 122; break;
					case 3: key = 59; break;
					case 4: key = 33; break;
					case 5: key = 26; break;
					default: key = 115; break;
				}
				// key depends on the position within the chunk, so j = 9 gives 9 % 7 = 2 and uses
				// case 2.
				cs[j] = (char) (cs[j]^(xor^key));
				j++;
			} while (j < l);
			array[n++] = new String(cs).intern();
			m += ch;
			if (m < size) {
				ch = str.charAt(m);
				continue;
			}
			// After the first pass a second pass runs with its own chunk length and seed; sep ends
			// the loop once that second pass is done.
			if (sep) {
				break;
			}
			str = "";
			size = str.length();
			m = -1;
			ch = 4;
			xor = 73;
			sep = true;
		}
		strings = array;
	}
}
