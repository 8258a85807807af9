/*
 * Writes a tree report to an output chosen through an export panel. The constructor collects
 * options, opens the writer and sink, and then writes everything in one pass. That pass writes a
 * heading, then a top and a summary section, then tables for each child of the topic, then a
 * listing of selected hidden items. writeNode walks each node's arcs depth-first, filtering by
 * selection, annotation and yes/no decision. It fills a shared ancestor path for the tree renderer
 * and a match list that writeDetails reads after each table.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ReportWriter8 extends BaseReport {

	private Topic data;
	private CompositeEvaluator tree;
	private Set<Object> selection;

	private final AppConfig context;
	private final LabelStyles style = LabelStyles.PLAIN;

	private SectionWriter topSection;
	private SummaryWriter bottomSection;
	private boolean includeYes;
	private boolean includeNo;
	private boolean onlyAnnotated;

	// encoded string table, unpacked at class initialization
	private static final String[] STRINGS;

	static {
		String[] strings = new String[18];
		int count = unpack ("", 2, 82, strings, 0);
		unpack ("", 2, 89, strings, count);
		STRINGS = strings;
	}

	public ReportWriter8 (Workspace workspace, Topic data, Set<Object> selection, 
			GraphicsConfiguration screen) {
		super (workspace, STRINGS[9]);
		this.data = data;
		this.selection = selection;
		this.context = workspace.getCursorState();
		// When the base report is skipped, nothing is asked or written.
		if (isSkipped()) {
			return;
		}
		PrintWriter writer = null;
		try {

			// ASK_EVL is added only when no topic was passed, and ASK_SELECTION only when a
			// selection was passed.
			var options = EnumSet.of (
				ExportOption.ASK_SOURCES, ExportOption.ASK_PLANES,
				ExportOption.ASK_APP, ExportOption.ASK_CAS, ExportOption.ASK_M,
				ExportOption.ASK_SHAPE);
			if (data == null) {
				options.add (ExportOption.ASK_EVL);
			}
			if (selection != null) {
				options.add (ExportOption.ASK_SELECTION);
			}
			// A null panel, writer or sink ends construction quietly; the finally block still
			// closes any writer that was opened.
			var panel = openPanel (options, data, screen);
			if (panel == null) {
				return;
			}
			writer = createWriter (panel, screen);
			if (writer == null) {
				return;
			}
			this.output = createSink (panel, writer);
			if (output == null) {
				return;
			}
			this.expander = new TemplateExpander (workspace, panel, handler);
			expander.expandPlaceholders (data);
			this.topSection = new SectionWriter (output, workspace, columns);
			this.bottomSection = new SummaryWriter (output, workspace, columns);
			this.includeYes = panel.includeYes();
			this.includeNo = panel.includeNo();
			this.onlyAnnotated = panel.onlyAnnotated();
			// The panel's topic replaces data only when none was passed, while a non-null panel
			// selection always overrides the one passed in.
			if (data == null) {
				this.data = panel.getTopic();
			}
			Set<Object> sel = panel.getSelection();
			if (sel != null) {
				this.selection = sel;
			}
			// writeReport reads the sink, sections, flags, topic and selection set above, so it
			// must come after them.
			writeReport();
			writeBody();
		} catch (Exception e) {
			AppLog.showError (owner, e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * The first piece is firstLength chars long, and each later piece is preceded by one char
	 * whose code gives its length. Each piece is decoded into out from index count on, and the
	 * returned next free index lets a second call append after the first.
	 */
	private static int unpack (String packed, int firstLength, int seed,
			String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			out[count++] = decode (packed.substring (pos, pos + length), seed);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt (pos);
			pos++;
		}
	}

	/**
	 * Each char is XORed with the seed combined with one of seven key values chosen by position
	 * modulo 7, and the result is interned.
	 */
	private static String decode (String text, int seed) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (seed ^ keyAt (i % 7)));
		}
		return new String (chars).intern();
	}

	private static int keyAt (int i) {
		switch (i) {
			case 0: return 46;
			case 1: return 105;
			case 2: return 8;
			case 3: return 88;
			case 4: return 110;
			case 5: return 9;
			default: return 59;
		}
	}

	/**
	 * The top section is flushed before the summary section is written, and the per-column tables
	 * come before the tagged block of selected hidden items.
	 */
	private void writeReport () {
		beginReport();
		writeHeading();
		topSection.write (1);
		output.flush();
		bottomSection.write (1);
		if (config.getClipboard().size() > 0) {
			output.writeText (Messages.format (STRINGS[4], Capitalization.Sentence)
				+ STRINGS[16] + config.getClipboard().getContents());
		}
		// With no evaluator tree, one group of tables is written per root column, each using the
		// topic evaluated for that column.
		if (tree == null) {
			for (TreeNode5 col : columns.getRoots()) {
				writeItem (col);
			}
		}
		else {
			writeFallback();
		}
		output.beginTag (1, Messages.format (STRINGS[6], Capitalization.Sentence));
		writeSelected (data);
		output.flush();
		output.endSpan();
	}

	private void writeItem (TreeNode5 col) {
		var evl = config.evaluate (data, col);
		output.beginTag (1, String.format (STRINGS[15],
			Messages.format (STRINGS[5], Capitalization.Sentence), col));
		writeRows (evl);
	}

	private void writeFallback () {
		output.beginTag (1, String.format (STRINGS[17],
			Messages.format (STRINGS[2], Capitalization.Sentence)));
		writeRows (tree);
	}

	/**
	 * Each direct child of the topic gets its own four-column table and tree renderer, while path
	 * is shared and trimmed by writeNode.
	 */
	private void writeRows (BaseEvaluator evl) {
		var path = new ArrayList<TreeItem>();
		for (var item : data.getChildren()) {
			var list = new ArrayList<Node2>();
			var headers = Arrays.asList (Messages.get (STRINGS[11]),
				Messages.get (STRINGS[14]), Messages.get (STRINGS[3]),
				Messages.get (STRINGS[10]));
			var renderer = new StreamTreeRenderer (output);
			output.beginTable (headers.size());
			writeNode (path, 0, headers, evl, item, renderer, list);
			output.endTable();
			output.flush();
			// Nodes collected during writeNode are listed with their matches only after the table
			// is closed.
			writeDetails (evl, list);
			output.flush();
			output.flush();
			renderer.flush();
			output.flush();
		}
	}

	private void writeDetails (BaseEvaluator evl, 
			List<Node2> list) {
		// Nodes with an empty match set are skipped, so the bold heading may be followed by no
		// entries.
		if (!Features.isSimple()) {
			return;
		}
		var sink = output.newParagraph();
		sink.appendStyled (Messages.format (STRINGS[1], Capitalization.Sentence), TextStyle.BOLD);
		output.writeParagraph (sink);
		for (var node : list) {
			var set = evl.getMatches (node);
			if (set.isEmpty()) {
				continue;
			}
			output.writeText (node.toString());
			output.beginList (1);
			for (var item : set) {
				output.writeText (item.toString());
			}
			output.endList();
		}
	}

	private void writeSelected (Topic data) {
		var items = new ArrayList<Node2>();
		// Only objects that are both in the selection and hidden are listed.
		for (var obj : data.getFlatChildren()) {
			if (selection.contains (obj) && obj.isHidden()) {
				items.add (obj);
			}
		}
		if (items.isEmpty()) {
			return;
		}
		// Each listed item gets a two-column table of alias and attribute value for every key in
		// every section of the required config node; a failure goes to ExceptionLog.wrap and ends
		// the listing.
		try {
			var cfg = ConfigNode.require (STRINGS[8]);
			for (var node : items) {
				output.writeText (node.toString());
				output.beginTable (2);
				var atts = node.getAttributeValues();
				for (var key : cfg.getSections()) {
					for (var att : cfg.getKeys (key)) {
						output.beginRow();
						var alias = cfg.getAlias (att);
						var value = atts.get (att);
						output.cell (alias);
						output.cell (value);
						output.endRow();
					}
				}
				output.endTable();
				output.flush();
			}
		} catch (Exception e) {
			ExceptionLog.wrap (e);
		}
	}

	private void writeHeaderCells (List<String> list) {
		output.beginRow();
		for (var s : list) {
			output.headerCell (s);
		}
		output.endRow();
	}

	private void writeNode (List<TreeItem> parents, int level,
			List<String> names, BaseEvaluator evl, Node2 node, 
			StreamTreeRenderer renderer, List<Node2> list) {
		// A rejected node also drops its whole subtree, since its arcs are never visited.
		if (node == null
				|| (selection != null && !selection.contains (node))
				|| (onlyAnnotated && !evl.isAnnotated (node))) {
			return;
		}
		trimPath (parents, level, node);
		var column = evl.getColumn();
		var contents = config.getClipboard().getContents();
		var status = contents.forColumn (column);
		var decision = status.decide (node);
		// A NO decision needs includeNo and a YES decision needs includeYes; any other decision is
		// always written.
		if ((decision == Decision.NO && !includeNo) 
				|| (decision == Decision.YES && !includeYes)) {
			return;
		}
		// The column names are written before every level-0 row.
		if (level == 0 && names != null) {
			writeHeaderCells (names);
		}
		output.beginRow();
		output.cell (node.getId());
		// builder is a reused buffer that is cleared first and then filled with three-unit blanks
		// per level, a marker for reference kind 1 or 2, and the label.
		var sb = builder;
		if (sb.length() > 0) {
			sb.delete (0, sb.length());
		}
		int i = 0;
		while (i < level) {
			sb.append (output.blank (3));
			i++;
		}
		if (node.isReference()) {
			if (node.getReferenceKind() == 1) {
				sb.append (STRINGS[7]);
			}
			if (node.getReferenceKind() == 2) {
				sb.append (STRINGS[12]);
			}
		}
		sb.append (node.getLabel());
		output.cell (""+ sb);
		// Two empty styled cells keep a row at four cells when the column cannot find the node.
		if (column.find (node) == null) {
			output.styledCell (style, "");
			output.styledCell (style, "");
		}
		else {
			output.styledCell (style, evl.getValueText (node));
			output.styledCell (style, statusText (decision));
		}
		output.endRow();
		// The path is handed over whatever the find result above was.
		renderer.addPath (parents, context.lookup (column, node));
		if (evl.getMatches (node).size() > 0) {
			list.add (node);
		}
		// Arc targets are written one level deeper, sharing the same path, renderer and match
		// list.
		for (var arc : node.getArcs()) {
			writeNode (parents, level + 1, names, evl, arc.getTarget(), renderer, list);
		}
	}

	/**
	 * Entries at index level and beyond are removed before node is appended. For example, parents
	 * [a, b, c] at level 1 becomes [a, node].
	 */
	private void trimPath (List<TreeItem> parents, int level, TreeItem node) {
		while (parents.size() > level) {
			parents.remove (parents.size() - 1);
		}
		parents.add (node);
	}

	/**
	 * Any decision other than NO, YES included, maps to the second message.
	 */
	private String statusText (Decision d) {
		return d == Decision.NO ? Messages.get (STRINGS[0]) : Messages.get (STRINGS[13]);
	}
}
