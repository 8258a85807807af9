/*
 * Builds one report row for a tree node. The row holds an indented label, then a value: the
 * layout's result in ALL mode, otherwise the node's depth. It ends with one text cell per column
 * attribute, and cellAt exposes all of these as flat column indexes.
 */
package app.tree;

class ReportRow2 {

	private String text;
	private String[] cells;
	private String value;
	private String code;
	final ReportModel owner;

	ReportRow2 (ReportModel owner, int depth, 
			TreeNode3 node, Layout layout) {
		this.owner = owner;
		var text = new StringBuilder();
		// Each depth level adds a three-unit blank from the owner's output, so depth 2 puts two
		// such blanks before the label.
		for (int i = 0; i < depth; i++) {
			text.append (owner.output.blank (3));
		}
		text.append (""+ node);
		this.text = text.toString();
		this.code = node.getScore().code;
		if (ReportModel.getMode (owner) == ColumnMode.ALL) {
			var ratings = layout.resultFor ((TreeItem) node);
			this.value = ratings == null ? "" : ""+ ratings;
		}
		else {
			var depths = ReportModel.getDepths (owner);
			this.value = ""+ depths.depthOf (node);
		}
		var attributes = owner.columns.getAttributes();
		this.cells = new String[attributes.size()];
		var settings = owner.config.getDisplaySettings();
		boolean inline = settings.getDisplayMode() == 1;
		for (int i = 0; i < attributes.size(); i++) {
			var att = attributes.get (i);
			var rating = layout.getRating (node, att);
			var value = rating.getText();
			// Kind-2 ratings are blanked when the display mode is 1, and any empty text then
			// becomes a one-unit blank, so no cell is left empty.
			if (rating.getKind() == 2 && inline) {
				value = "";
			}
			if (value.length() == 0) {
				value = owner.output.blank (1);
			}
			this.cells[i] = value;
		}
	}

	/**
	 * Returns the text in the column corresponding to the specified index.
	 * @param i the column index
	 * @return the text
	 */
	public String cellAt (int i) {
		// Index 0 is the label and 1 the value; any index i from 2 up maps to attribute cell i −
		// 2, so 3 gives cells[1].
		switch (i) {
			case 0: return text;
			case 1: return value;
		}
		return cells[i - 2];
	}
}
