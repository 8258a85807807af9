/*
 * Holds the position and text of one layout entry, converting a measure in centimetres to whole
 * typographic points, e.g. 2.54 gives 72 and 1 gives 28.
 */
package app.tree;

public class PageLayout {
	final int points;
	final int column;
	final int row;
	final String label;
	final String unit;
	final String format;

	public PageLayout(double measure, int selection, int index, String itemLabel, String unitLabel, String kind) {
		// centimetres to typographic points
		this.points = (int) Math.round(measure * 72. / 2.54);
		this.column = selection;
		this.row = index;
		this.label = itemLabel;
		this.unit = unitLabel;
		this.format = kind;
	}
}
