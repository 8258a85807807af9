/*
 * A map key for StyleIndex whose equality and hash come only from its string list; owner is
 * ignored, and the list is kept as passed, so changing it afterwards changes the hash.
 */
package app.tree;

import java.util.List;

class StyleKey {
	final StyleIndex owner;
	private final List<String> parts;

	StyleKey(final StyleIndex x, final List<String> parts) {
		this.owner = x;
		this.parts = parts;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		try {
			final StyleKey key = (StyleKey) o;
			return parts.equals(key.parts);
		} catch (final Exception e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return parts.hashCode();
	}

	@Override
	public String toString() {
		return parts.toString();
	}
}
