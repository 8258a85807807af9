/*
 * Resolves a column of the report from the settings, then writes one of its properties, or a
 * listing of store nodes, into the report, chosen by the lowercased name of the settings entry.
 * `run` finds the column and a display name and hands both to `handleCommand`, which dispatches on
 * the entry name. The listing branch goes through `writeEntries` and then either `writeAll` or
 * `writeRecursive`, and each of these writes one indented block. All keys and command names come
 * from a table that the static initializer decodes once.
 */
package app.tree;

/**
 * Writes the value that a settings entry asks for into a report.
 *
 */
class OutputDispatcher {
	/**
	 * Lookup keys and command names, filled by the static initializer; every index used below
	 * refers to a position in this table.
	 */
	private static final String[] strings;

	static {
		String[] parts = new String[15];
		// The second call starts at the index the first one returned, so both data blocks fill one
		// array one after the other without overwriting.
		int count = decodeParts("", 5, 27, parts, 0);
		decodeParts("", 11, 92, parts, count);
		strings = parts;
	}

	/**
	 * Decodes the length-prefixed chunks of the given data into <code>out</code>,
	 * starting at <code>index</code>. Returns the index after the last decoded part.
	 */
	private static int decodeParts(String data, int firstLength, int key, String[] out, int index) {
		// Each char is XORed with key ^ mask[j % 7], so the mask pattern repeats every seven
		// characters of a chunk.
		final int[] mask = { 13, 109, 44, 89, 75, 3, 60 };
		// Starting at -1 lets the first increment land on 0. After each chunk, the char at pos
		// holds the next chunk's length, and the increment skips it. Example: with firstLength 5,
		// chars 0..4 form the first chunk, char 5 gives the next length, and the next chunk starts
		// at 6.
		int pos = -1;
		int chunkLength = firstLength;
		while(true) {
			if (data.isEmpty()) return index;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			} while(++j < chars.length);
			out[index++] = new String(chars).intern();
			pos += chunkLength;
			if(pos >= data.length())
				return index;
			chunkLength = data.charAt(pos);
		}
	}
	
	/**
	 * Looks up the column named by the report's settings and writes the
	 * requested value of it into the report.
	 */
	public static void run(Report report) {
		final Settings context = report.getSettings();
		// The name is taken from this key first, then from the entry's own value, then from the
		// report's fallback name, which is also used when the value is empty.
		String name = NodeParsers.findFirstValue(context, strings[11]);
		if(name == null)
			name = context.getValue();
		if(name == null || name.isEmpty())
			name = report.getFallbackName();
		// The column comes from the first of three keys that has a value; if no column is found,
		// nothing is written.
		TreeNode5 activeItem = report.findColumn(NodeParsers.findFirstValue(
				context, new String[] { strings[9], strings[1], strings[10] }));
		if(activeItem != null)
			handleCommand(report, name, context, activeItem);
	}

	private static void handleCommand(Report report, String name, final Settings context, TreeNode5 activeItem) {
		if(activeItem == null)
			activeItem = (TreeNode5) report.getPage().getItemList().get(0);
		// An entry name that matches none of the branches is logged as an error and writes
		// nothing.
		final String type = context.getName().toLowerCase();
		if(type.equals(strings[13]))
			report.setOutput(activeItem.getName());
		else if(type.equals(strings[4]))
			report.setOutput(activeItem.getTitle());
		else if(type.equals(strings[5]))
			report.setOutput(CellFormatter.formatPlaced(name, activeItem));
		else if(type.equals(strings[6]))
			report.setOutput(activeItem.getDescription());
		else if(type.equals(strings[7]))
			report.setOutput(activeItem.getPriority().getValue());
		else if(type.equals(strings[14]))
			report.setHeading(activeItem.getLevel().toString());
		else if(type.equals(strings[8]))
			writeEntries(activeItem, report, context);
		else {
			Logger2.logSettings(LogLevel.ERROR, context);
		}
	}

	private static void writeEntries(TreeNode5 activeItem, Report report, Settings context) {
		String exclude = NodeParsers.findFirstValue(context, new String[] {
				strings[0], strings[3], strings[2], strings[12] });
		
		// If none of the four keys has a value, every ordered node is listed instead of only the
		// named ids.
		if(exclude == null) {
			writeAll(report, activeItem);
			return;
		}
		
		Group3 root = AppRegistry.getStore();
		SelectionSet set = buildSelection(activeItem);
		
		RenderContext rw = new RenderContext(report);
		rw.openBlock();
		// Each id is looked up in the store; an unknown id is logged and skipped, and the rest are
		// written with their sub-nodes into the same block.
		for(String id : StringSplitter.split(exclude)) {
			NameNode2 node = root.findNode(id);
			if(node == null) {
				// unknown ids are only logged
				Logger2.logMissing(id);
				continue;
			}

			writeRecursive(rw, set, node);
		}
		rw.closeBlock();
	}
	
	private static void writeAll(Report report, TreeNode5 activeItem) {
		Group3 root = AppRegistry.getStore();

		SelectionSet set = buildSelection(activeItem);
		RenderContext rw = new RenderContext(report);
		rw.openBlock();
		for(NameNode2 node : root.getOrderedNodes()) {
			if(set.contains(node))
				rw.writeIndented(2 + node.getDepth(), node.toString());
		}
		rw.closeBlock();
	}
	
	/**
	 * Writes the given node, and recursively its sub-nodes into rw's current block,
	 * as long as they are contained in the set.
	 */
	private static void writeRecursive(RenderContext rw, SelectionSet set, NameNode2 node) {
		// A node outside the set ends this branch, so none of its children are written even if
		// they are in the set.
		if(!set.contains(node))
			return;
		
		rw.writeIndented(2 + node.getDepth(), node.toString());
		for(NameNode2 child : node.getPublicChildren())
			writeRecursive(rw, set, child);
	}
	
	private static SelectionSet buildSelection(TreeNode5 activeItem) {
		SelectionSet set = new SelectionSet();
		for(TreeNode6 id : activeItem.model.getRoot().getChildren())
			if(activeItem.equals(id.getTarget()))
				id.link(id);
		
		return set;
	}
}
