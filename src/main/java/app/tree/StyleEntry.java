/*
 * Holds one attribute's stored brush, pen and style for StyleIndex, read back through static
 * accessors by StyleIndex.apply; owner records the creating index.
 */
package app.tree;

class StyleEntry {
	final StyleIndex owner;
	private final Brush primary;
	private final Pen secondary;
	private final Style2 fallback;

	StyleEntry(final StyleIndex owner, final Brush primary, final Pen secondary,
			final Style2 fallback) {
		this.owner = owner;
		this.primary = primary;
		this.secondary = secondary;
		this.fallback = fallback;
	}

	static Brush getPrimary(final StyleEntry p) {
		return p.primary;
	}

	static Pen getSecondary(final StyleEntry p) {
		return p.secondary;
	}

	static Style2 getFallback(final StyleEntry p) {
		return p.fallback;
	}
}
