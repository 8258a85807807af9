/*
 * Holds a display label and the PairFileReader it was built from, plus left and right values that
 * same-package code such as ProjectLoader sets after construction; toString shows the label.
 */
package app.tree;

public class ProjectEntry {

	private final PairFileReader source;
	private final String label;

	private String leftValue;
	private String rightValue;

	public ProjectEntry(
			PairFileReader source,
			String label) {
		this.source = source;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

	void setLeftValue(String leftValue) {
		this.leftValue = leftValue;
	}

	void setRightValue(String rightValue) {
		this.rightValue = rightValue;
	}

}
