package app.tree;

class ResultEntry {
	final DetailPanel detailPanel;

	ResultEntry(DetailPanel detailPanel, Column k, Attribute ga) {
		this.detailPanel = detailPanel;
		key = k;
		settings = ga;
		text = DetailPanel.ownerOf(detailPanel).getCursorState().lookupValue(k, DetailPanel.itemOf(detailPanel), ga);
		modified = false;
	}

	void setText(String s) {
		if (s.equals(text))
			return;
		text = s;
		modified = true;
	}

	static String getText(ResultEntry res) {
		return res.text;
	}

	static Column getKey(ResultEntry res) {
		return res.key;
	}

	static Attribute getSettings(ResultEntry res) {
		return res.settings;
	}

	static boolean isModified(ResultEntry res) {
		return res.modified;
	}

	private final Column key;
	private String text;
	private final Attribute settings;
	private boolean modified;
}
