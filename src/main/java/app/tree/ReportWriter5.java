package app.tree;

import java.util.List;

/** Writes the attribute sections of a report. */
class ReportWriter5 {
	private static final String[] strings;

	static {
		String[] parts = new String[2];
		decodeParts("", 2, 62, parts, 0);
		strings = parts;
	}

	/**
	 * Decodes the length-prefixed chunks of the given data into <code>out</code>,
	 * starting at <code>index</code>. Returns the index after the last decoded part.
	 */
	private static int decodeParts(String data, int firstLength, int key, String[] out, int index) {
		final int[] mask = { 122, 124, 108, 101, 89, 91, 124 };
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
	
	/** Document session where styled output is generated. */
	private final RenderContext writer;
	private final Settings config;
	private final Report session;
	private final List<TreeNode4> nodes;
	
	
	ReportWriter5(Report b) {
		this.config = b.getSettings();
		session = b;
		this.writer = new RenderContext(b);
		this.nodes = b.collectAttributes(b.getRootKey());
	}
	
	/* package */ void writeSummary() {
		String notice = config.getString(strings[1], "");
		session.writeSummaryText(notice, nodes);
	}
	
	/** Writes the sub-nodes of the root node. */
	/* package */ void writeOverview() {
		for(TreeNode4 node : session.collectAttributes(session.getRootKey())) {
			// heading = name of the node
			writer.beginSection(node.toString());

			if(node.getIcon() != null) {
				writer.openBlock();
				writer.writeIndented(1, node.getIcon().format(Messages.LABEL_DATE));
				writer.closeBlock();
			}

			String desc = node.getNote();
			if(desc != null && desc.length() > 0)
				writeWords(0.5, desc);

			writer.endSection();
		}
	}
	
	/* package */ void writeTypes() {
		writer.openBlock();
		for(TreeNode4 n : nodes)
			writer.writeIndented(1, n.toString());
		writer.closeBlock();
	}
	
	/* package */ void writeDetails() {
		RenderContext writer2 = new RenderContext(session);

		// heading = name of the node
		for(TreeNode4 node : nodes) {
			writer2.beginSection(node.toString());
			String desc = node.getNote();
			if(desc != null && desc.length() > 0)
				writeWords(1.0, desc);
			writer2.endSection();
		}
	}
	

	/** Splits the given text and writes every non-empty part with the given weight. */
	private void writeWords(double weight, String text) {
		if(text == null || text.length() == 0)
			return;
		
		String[] comp = text.split(strings[0]);
		for(String unit : comp) {
			if(unit.length() > 0)
				writer.writeWeighted(weight, unit);
		}
	}
}
