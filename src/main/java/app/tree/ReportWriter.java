/*
 * Writes a report of tree paths and their attribute values through an Escaper. The constructor
 * writes the whole preamble: name, date, a heading built from labels plus the topic name, and the
 * topic's subtitle. writeColumnTrees walks the flattened topic nodes and writeRowTrees walks the
 * nodes of the registry's default set. Both list each item of the workspace, write a path block
 * for each node linked to that item, and then call finish(). The column list is built the same way
 * as in CellWriter: TreeNode4.NONE followed by the module attributes.
 */
package app.tree;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportWriter {
	
	private final Escaper output;
	private final AppConfig renderer;
	private final Topic options;
	private final Workspace model;
	private final List<TreeNode4> columns;
	
	public ReportWriter(Workspace model, Topic options, PrintWriter buffer) {
		this.renderer = model.getCursorState();
		this.model = model;
		this.options = options;
		String[] symbolic = AbstractViewPanel.getSharedStrings();
		this.output = new Escaper(buffer);
		String subtitle = model.getClipboard().getSubtitle();
		output.writeField(model.getName2(), subtitle, Messages.localize(labels[1]));
		// Today's date in the default locale's date format; its label is passed without
		// localizing, unlike the name's label on the line above.
		output.writeDateField(DateFormat.getDateInstance().format(new Date()), subtitle, labels[0]);
		String heading = Messages.localize(labels[2], TextCase.Title)+labels[4];
		// When options is null and the shared strings are null, the localized fallback label
		// replaces the topic name; labels[4] sits between the title-cased label and that name.
		block: {
			if (options == null) {
				heading += Messages.localize(labels[3]);
				if (symbolic == null) {
					break block;
				}
			}
			heading += options.getName();
		}
		output.writeTitle(heading);
		output.writeHeading(heading);
		// The subtitle is written only when a topic is given.
		if (options != null) {
			output.writeSubtitle(options.getTitle());
		}
		columns = new ArrayList<TreeNode4>();
		columns.add(TreeNode4.NONE);
		columns.addAll(model.getModuleLoader().getAttributes());
	}
	
	/**
	 * With no topic nothing is written, not even finish(). For each item its label is written at
	 * indent 1, then every flattened topic node whose method link exists and is linked gets a path
	 * block.
	 */
	public void writeColumnTrees() {
		String[] symbolic = AbstractViewPanel.getSharedStrings();
		if (options == null) {
			return;
		}
		for (TreeNode5 column: model.getItemList()) {
			output.writeIndented(1, column.toString());
			if (symbolic != null) {
				break;
			}
			for (Node2 node: options.getFlatChildren()) {
				VideoClip item = column.getMethodLink(node);
				if (symbolic != null) {
					break;
				}
				if (item != null && item.isLinked()) {
					writeNodePath(node, column);
				}
				if (symbolic != null) {
					break;
				}
			}
			if (symbolic != null) {
				break;
			}
		}
		output.finish();
	}
	
	/**
	 * Builds the path root-first by inserting each ancestor at index 0: a node C under B under A
	 * gives [A, B, C].
	 */
	private void writeNodePath(Node2 node, TreeNode5 column) {
		String[] symbolic = AbstractViewPanel.getSharedStrings();
		List<Node2> path = new ArrayList<Node2>();
		Node2 current = node;
		while (true) {
			if (!(current != null) || symbolic != null) {
				break;
			}
			path.add(0, current);
			current = current.getParent();
			if (symbolic != null) {
				break;
			}
		}
		iterator:
		{
			for (Node2 v: path) {
				// The weight is half the node's height, so a height of 3 gives 1.5.
				output.writeWeighted(0.5*v.computeHeight(), v.toString());
				if (symbolic != null) {
					break iterator;
				}
			}
			for (TreeNode4 field: columns) {
				// Values are looked up for the original node only, not for the ancestors on the
				// path.
				String value = renderer.valueFor(column, node, field);
				if (symbolic != null) {
					// Returns without calling endBlock when the shared strings are non-null.
					return;
				}
				if (value != null && value.length() > 0) {
					output.writeWeighted(1.0, field.toString());
					output.writeWeighted(1.3, value);
				}
				if (symbolic != null) {
					break;
				}
			}
		}
		output.endBlock();
	}
	
	/**
	 * Same walk as writeColumnTrees, but over the nodes of AppRegistry's default set and using
	 * each item's field link; it runs whether or not a topic was given, and it returns before
	 * finish() when the shared strings are non-null.
	 */
	void writeRowTrees() {
		String[] symbolic = AbstractViewPanel.getSharedStrings();
		for (TreeNode5 column: model.getItemList()) {
			output.writeIndented(1, column.toString());
			if (symbolic != null) {
				return;
			}
			for (TreeNode3 field: AppRegistry.getDefaultSet().getNodes()) {
				boolean linked = column.getFieldLink(field).isLinked();
				if (symbolic != null) {
					break;
				}
				if (linked) {
					writeNodePath(field, column);
				}
				if (symbolic != null) {
					break;
				}
			}
			if (symbolic != null) {
				break;
			}
		}
		output.finish();
	}
	
	/**
	 * TreeNode3 counterpart of the Node2 overload, with the same path and value output.
	 */
	private void writeNodePath(TreeNode3 node, TreeNode5 column) {
		String[] symbolic = AbstractViewPanel.getSharedStrings();
		List<TreeNode3> path = new ArrayList<TreeNode3>();
		TreeNode3 current = node;
		while (true) {
			if (!(current != null) || symbolic != null) {
				break;
			}
			path.add(0, current);
			current = current.getParent();
			if (symbolic != null) {
				break;
			}
		}
		iterator:
		{
			for (TreeNode3 v: path) {
				output.writeWeighted(0.5*v.computeHeight(), v.toString());
				if (symbolic != null) {
					break iterator;
				}
			}
			for (TreeNode4 field: columns) {
				String value = renderer.valueFor(column, node, field);
				if (symbolic != null) {
					return;
				}
				// For example, a non-empty value writes the attribute name at weight 1.0 and then
				// the value at 1.3; a null or empty value writes nothing.
				if (value != null && value.length() > 0) {
					output.writeWeighted(1.0, field.toString());
					output.writeWeighted(1.3, value);
				}
				if (symbolic != null) {
					break;
				}
			}
		}
		output.endBlock();
	}

	private final static String[] labels;

	// Decodes the packed string table in two passes, each with its own seed.
	static {
		// Five entries, using the same position-based key cycle as CellWriter's table; the first
		// pass uses chunk length 84 and seed 114, and the second uses 10 and 16.
		String[] array = new String[5];
		int n = 0;
		String str = "";
		int size = str.length();
		int m = -1;
		char ch = 84;
		int xor = 114;
		boolean sep = false;
		while (true) {
			if (str.isEmpty()) break;
			m++;
			char[] cs = str.substring(m, m + ch).toCharArray();
			int l = cs.length;
			int j = 0;
			do {
				int key;
				switch (j%7) {
					case 0: key = 45; break;
					case 1: key = 74; break;
					case 2: key = 112; break;
					case 3: key = 39; break;
					case 4: key = 13; break;
					case 5: key = 56; break;
					default: key = 61; break;
				}
				cs[j] = (char) (cs[j]^(xor^key));
				j++;
			} while (j < l);
			array[n++] = new String(cs).intern();
			m += ch;
			if (m < size) {
				ch = str.charAt(m);
				continue;
			}
			if (sep) {
				break;
			}
			str = "";
			size = str.length();
			m = -1;
			ch = 10;
			xor = 16;
			sep = true;
		}
		labels = array;
	}
}
