package app.tree;

import java.util.List;

public class VersionNumber implements Comparable<VersionNumber> {

	private final String version;
	private final List<String> parts;

	/** Constructs a new `VersionNumber` to wrap a String of dot-separated
	 * hexadecimal parts; an empty or missing version becomes "0".
	 */
	VersionNumber(String v) {
		version = (v == null || v.length()  ==  0) ? "0" : v;
		parts = Splitter.split(version, '.');
	}

	@Override
	public String toString() {
		return version;
	}

	/** Compares the parts one by one as hexadecimal numbers. */
	@Override
	public int compareTo(VersionNumber other) {
		int posn, min;
		min = Math.min(parts.size(), other.parts.size());
		for (posn = 0; posn < min; posn++) {
			int i = comparePart(parts.get(posn), other.parts.get(posn));
			if (i != 0)		return i;
		}
		return parts.size() - other.parts.size();
	}

	private int comparePart(String s, String t) {
		try {
			return Integer.parseInt(s, 16) - Integer.parseInt(t, 16);
		} catch (Exception e) {
		}
		return -1;
	}

}
