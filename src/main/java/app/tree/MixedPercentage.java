/*
 * Holds a sparse square matrix of integer values keyed by shared Cell instances, where an absent
 * cell reads as zero. Union merges two matrices cell by cell with orValue, and intersect forms a
 * matrix product using andValue and orValue. Each instance remembers its union and intersect
 * results per argument. Every new result passes through canonical, which maps an empty matrix to
 * EMPTY and an identity matrix to FULL, and otherwise returns one shared instance per distinct
 * map. Every cell must come from cellAt, because cells compare by identity and a map lookup with
 * any other Cell instance would not find the entry.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class MixedPercentage extends Percentage {
	/**
	 * Only nonzero values are stored by the constructors and by blendValues, so map size counts
	 * the nonzero cells.
	 */
	private Map<Cell, Integer> entries = new HashMap<Cell, Integer>();
	private Map<Percentage, Percentage> joinCache = new HashMap<>();
	private Map<Percentage, Percentage> meetCache = new HashMap<>();
	
	private static Map<Map<Cell, Integer>, MixedPercentage> matrixCache;
	private static final String[] separators = "".split("cda");
	/**
	 * Built once, on first use, at the registry size at that time; a later change in size does not
	 * resize it.
	 */
	private static Cell[][] cellCache;
	static {
		matrixCache = new HashMap<Map<Cell,Integer>, MixedPercentage>();
	}
	
	private static void initCells() {
		int n = EntryRegistry2.size();
		cellCache = new Cell[n][n];
		for(int i = 0; i < cellCache.length; i++) {
			for(int j = 0; j < cellCache[i].length; j++) {
				cellCache[i][j] = new Cell(i, j);
			}
		}
	}
	/**
	 * Indices must lie within the registry size that the cache was built with, or the array access
	 * throws.
	 */
	private static Cell cellAt(int row, int col) {
		if(cellCache == null) {
			initCells();
		}
		return cellCache[row][col];
	}
	MixedPercentage() {
	}
	/**
	 * Places a vector on the diagonal; for example {100, 0, 50} stores (0,0)=100 and (2,2)=50 and
	 * skips the zero.
	 */
	MixedPercentage(int[] values) {
		for(int i = 0; i < values.length; i++) {
			if(values[i] != 0) {
				Cell cell = cellAt(i, i);
				this.entries.put(cell, values[i]);
			}
		}
	}
	MixedPercentage(int[][] values) {
		for(int row = 0; row < values.length; row++) {
			for(int col = 0; col < values[row].length; col++) {
				if(values[row][col] != 0) {
					Cell cell = cellAt(row, col);
					this.entries.put(cell, values[row][col]);
				}				
			}
		}
	}
	/**
	 * Copies any Percentage by reading all n² cells through combineValues.
	 */
	MixedPercentage(Percentage set) {
		int n = EntryRegistry2.size();
		for(int row = 0; row < n; row++) {
			for(int col = 0; col < n; col++) {
				int value = set.combineValues(row, col);
				if(value != 0) {
					Cell cell = cellAt(row, col);
					this.entries.put(cell, value);
				}				
			}
		}
	}
	/**
	 * Adopts the given map as-is; canonical uses this so that the cache key and the instance's
	 * entries are the same map.
	 */
	private MixedPercentage(Map<Cell, Integer> entries) {
		this.entries = entries;
	}
	@Override
	public int combine(Category2 row, Category2 col) {
		return combineValues(row.getIndex(), col.getIndex());
	}
	@Override
	public int combineValues(int indexR, int indexC) {
		Cell cell = cellAt(indexR, indexC);
		Integer value = entries.get(cell);
		return (value == null) ? 0 : value.intValue();
	}
	/**
	 * Mutates this instance in place, unlike blendValues, which leaves the receiver untouched.
	 */
	void setValue(int row, int col, int value) {
		Cell cell = cellAt(row, col);
		this.entries.put(cell, value);
	}
	@Override
	public Percentage blendValues(int row, int col, int value) {
		Cell cell = cellAt(row, col);
		Integer prev = entries.get(cell);
		if(prev != null && prev.intValue() == value) {
			return this;
		}
		MixedPercentage result = new MixedPercentage(this);
		if(value == 0) {
			result.entries.remove(cell);
			return result;
		}
		result.entries.put(cell, value);
		return result;
	}
	@Override
	public Percentage reduce() {
		return this.union(Percentage.FULL);
	}
	@Override
	public Percentage union(Percentage set) {
		if(set == Percentage.EMPTY) {
			return this;
		}
		// Looks in this instance's cache first, then in the argument's cache, since the operation
		// is symmetric.
		Percentage result = this.joinCache.get(set);
		if(result != null) {
			return result;
		}
		// join(A, B) == join(B, A)
		try {
			// The cast throws when set is not a MixedPercentage, and the catch falls through to a
			// direct computation.
			result = ((MixedPercentage) set).joinCache.get(this);
			if(result != null) {
				return result;
			}
		}
		catch (Exception ex) {
			// not a MixedPercentage; compute directly
		}
		int n = EntryRegistry2.size();
		Map<Cell, Integer> entries = new HashMap<>();
		boolean dirty = false;
		// FULL forces each diagonal cell to 100 without orValue; for example, with n=2 and
		// {(0,1)=30, (1,1)=100} only (0,0) is added, dirty becomes true, and the result also keeps
		// (0,1)=30.
		if(set == Percentage.FULL) {
			entries.putAll(this.entries);
			for(int diagonal = 0; diagonal < n; diagonal++) {
				int value = this.combineValues(diagonal, diagonal);
				if(value != 100) {
					dirty = true;
					Cell cell = cellAt(diagonal, diagonal);
					entries.put(cell, 100);
				}
			}
		}
		else {
			for(int row = 0; row < n; row++) {
				for(int col = 0; col < n; col++) {
					int prev = this.combineValues(row, col);
					int value = orValue(prev, set.combineValues(row, col));
					if(value != 0) {
						Cell cell = cellAt(row, col);
						entries.put(cell, value);
					}
					// Dirty records whether any cell differs from this matrix; if none does, this
					// is returned and no new instance is made.
					if(value != prev) {
						dirty = true;
					}
				}			
			}
		}
		result = dirty ? canonical(entries) : this;
		// The result is cached only on the receiver; the reverse lookup above lets the argument's
		// own calls find it.
		this.joinCache.put(set, result);
		return result;
	}
	@Override
	public Percentage intersect(Percentage set) {
		if(set == Percentage.EMPTY) {
			return Percentage.EMPTY;
		}
		else if(set == Percentage.FULL) {
			// FULL acts as the identity of the product, so the receiver is returned unchanged.
			return this;
		}
		Percentage result = this.meetCache.get(set);
		if(result != null) {
			return result;
		}
		
		int n = EntryRegistry2.size();
		// matrix product: OR over the AND of row and column entries
		Map<Cell, Integer> entries = new HashMap<>();
		boolean dirty = false;
		// Costs n³ calls to combineValues on each side; the cache below keeps repeated
		// intersections with the same argument from doing that work again.
		for(int row = 0; row < n; row++) {
			for(int col = 0; col < n; col++) {
				int z = 0;
				for(int i = 0; i < n; i++) {
					int mult = andValue(this.combineValues(row, i), set.combineValues(i, col));
					z = orValue(z, mult);
				}
				if(z != 0) {
					Cell cell = cellAt(row, col);
					entries.put(cell, z);
				}
				if(z != this.combineValues(row, col)) {
					dirty = true;
				}
			}
			
		}
		result = dirty ? canonical(entries) : this;
		this.meetCache.put(set, result);
		return result;
	}
	private static Percentage canonical(Map<Cell, Integer> entries) {
		// Checks run in order: empty first, then identity, then the shared cache, so EMPTY and
		// FULL are never stored in matrixCache.
		if(entries.size() == 0) {
			return EMPTY;
		}
		else if(isIdentityMap(entries)) {
			return FULL;
		}
		MixedPercentage result = matrixCache.get(entries);
		if(result == null) {
			result = new MixedPercentage(entries);
			matrixCache.put(entries, result);
		}
		return result;
	}
	private static boolean isIdentityMap(Map<Cell, Integer> entries) {
		int n = EntryRegistry2.size();
		// Size n together with n diagonal entries equal to 100 rules out any off-diagonal entry;
		// for n=3, {(0,0),(1,1),(2,2)} all 100 passes, but adding (0,1) makes the size 4 and
		// fails.
		if(entries.size() != n) {
			return false;
		}
		for(int diagonal = 0; diagonal < n; diagonal++) {
			Cell cell = cellAt(diagonal, diagonal);
			Integer value = entries.get(cell);
			if(value == null || value.intValue() != 100) {
				return false;
			}
		}
		return true;
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// HashMap iteration order is unspecified, so cells may appear in any order.
		for(Cell cell : this.entries.keySet()) {
			builder.append(Cell.getRow(cell)).append(separators[0]).append(Cell.getCol(cell)).append(separators[1]);
		}
		return builder.toString();
	}
	@Override
	public boolean isEmpty() {
		return this.entries.isEmpty();
	}
	@Override
	public boolean isFull() {
		int n = EntryRegistry2.size();
		if(this.entries.size() != n) {
			return false;
		}
		for(int i = 0; i < n; i++) {
			if(this.combineValues(i, i) != 100) {
				return false;
			}
		}
		return true;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
		if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
		MixedPercentage that = (MixedPercentage) obj;
		// Map equality on Cell keys relies on both maps using the same cached Cell instances.
		return this.entries.equals(that.entries);
	}
	@Override
	public int hashCode() {
		return this.entries.hashCode();
	}
}
