/*
 * A default-reporting Style2, ignored by hasOverride, shown as a dash.
 */
package app.tree;

final class EmptyStyle extends Style2 {
	EmptyStyle() {
		super(null);
	}

	@Override
	public boolean isDefault() {
		return true;
	}

	@Override
	public String toString() {
		return "-";
	}
}
