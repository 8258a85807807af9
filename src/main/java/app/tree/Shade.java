/*
 * Records percentages for a square grid whose side is the registry size. It keeps only a diagonal
 * vector until the first off-diagonal set, then switches for good to a full matrix that keeps the
 * diagonal values.
 */
package app.tree;

public class Shade {
	private int[] diagonal;
	private int[][] full;
	
	public Shade() {
		diagonal = new int[EntryRegistry2.size()];
	}
	
	public void set(int row, int col, int percent) {
		// After the switch, diagonal is null, so getDiagonal returns null and callers must read
		// getFull instead.
		if(row != col  && this.full == null) {
			this.full = new int[this.diagonal.length][this.diagonal.length];
			for(int i = 0; i < this.diagonal.length; i++) {
				this.full[i][i] = this.diagonal[i];
			}
			this.diagonal = null;
		}
		if(this.diagonal != null) {
			this.diagonal[row] = percent;
		}
		if(this.full != null) {
			this.full[row][col] = percent;
		}		
	}
	static int[] getDiagonal(Shade shade) {
		return shade.diagonal;
	}
	static int[][] getFull(Shade shade) {
		return shade.full;
	}
}
