/*
 * Holds the text for one key and settings pair of a DetailPanel, looked up from its owner's cursor
 * state at construction, and records whether it was later changed.
 */
package app.tree;

class ResultEntry {
	final DetailPanel detailPanel;

	ResultEntry(DetailPanel detailPanel, TreeNode5 k, TreeNode4 ga) {
		this.detailPanel = detailPanel;
		key = k;
		settings = ga;
		text = DetailPanel.ownerOf(detailPanel).getCursorState().lookupValue(k, DetailPanel.itemOf(detailPanel), ga);
		modified = false;
	}

	void setText(String s) {
		// Setting an equal string leaves modified false, and a null argument throws
		// NullPointerException.
		if (s.equals(text))
			return;
		text = s;
		modified = true;
	}

	static String getText(ResultEntry res) {
		return res.text;
	}

	static TreeNode5 getKey(ResultEntry res) {
		return res.key;
	}

	static TreeNode4 getSettings(ResultEntry res) {
		return res.settings;
	}

	static boolean isModified(ResultEntry res) {
		return res.modified;
	}

	private final TreeNode5 key;
	private String text;
	private final TreeNode4 settings;
	private boolean modified;
}
