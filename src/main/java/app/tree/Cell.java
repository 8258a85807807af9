/*
 * Immutable row and column pair used as a map key; it has no equals or hashCode of its own, so two
 * cells match only when they are the same instance.
 */
package app.tree;

class Cell {
	private final int row;
	private final int col;
	
	private static final String format = "".intern();
	Cell(int row, int col) {
		this.row = row;
		this.col = col;
	}
	public String toString() {
		return String.format(format, this.row, this.col);
	}
	static int getCol(Cell cell) {
		return cell.col;
	}
	static int getRow(Cell cell) {
		return cell.row;
	}
}
