package app.tree;

public class ValueMap {
	private final DualKeyMap<Column, Attribute, String> map = new DualKeyMap<>();

	public int size() {
		return map.size();
	}

	public String get(final Column c, final Attribute a) {
		return map.get(c, a);
	}

	void put(final Column c, final Attribute a, final String s) {
		boolean k = AppConfig.isStrict();
		if (s == null || s.trim().length() == 0) {
			map.remove(c, a);
			if (!k)
				return;
		}
		map.put(c, a, s.trim());
	}
}
