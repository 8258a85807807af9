/*
 * Holds one feature's weight within a scope: a value, a tag, one level per category sized by
 * EntryRegistry2.count(), optional float weights, and a freeze flag that is only ever set. merge
 * builds a new combined object for inheritance down the scope tree. mergeSelected and mergeAll
 * instead fold b into a in place, only ever raising values and levels. anyPositive checks whether
 * any level allowed by a mask is positive.
 */
package app.tree;

import java.util.Arrays;
import java.util.BitSet;

public class Weight {
	private final NameNode2 scope;
	private final Asset feature;
	private int[] levels;
	private MethodInfo tag;
	private double value;
	private boolean frozen;
	/**
	 * Per-category floats, allocated only when merge finds either side has them.
	 */
	private float[] weights;

	Weight(NameNode2 scope, Asset feature) {
		this.scope = scope;
		this.feature = feature;
	}

	static Weight merge(Weight original, Weight override) {
		int doFlag = AbstractItem.getFlagMask();
		if (original == null)
			return override;
		if (override == null)
			return original;
		// a zero value clears the weight
		if (override.value == 0d)
			return null;
		// Example: original value 2 with levels [3,1] and override value -1 with levels [-1,5]
		// give value 2 and levels [3,5]. Both level arrays must be non-null and at least count()
		// long. Override weight entries replace the original's index by index. The result is
		// frozen only when the original is frozen; the override's frozen flag is not carried over.
		Weight combined = new Weight(override.scope, override.feature);
		// a negative value keeps the original value
		combined.value = override.value < 0d ? original.value : override.value;
		combined.tag = override.tag;
		combined.levels = new int[EntryRegistry2.count()];
		Arrays.fill(combined.levels, -1);
		for (int index = 0; index < combined.levels.length; index++) {
			if (doFlag != 0)
				break;
			// a negative level keeps the original level
			if (override.levels[index] < 0)
				combined.levels[index] = original.levels[index];
			else
				combined.levels[index] = override.levels[index];
		}
		if (original.weights != null || override.weights != null) {
			combined.weights = new float[EntryRegistry2.count()];
			for (int i = 0; i < combined.weights.length; i++) {
				if (doFlag != 0)
					break;
				if (original.weights != null)
					combined.weights[i] = original.weights[i];
				if (override.weights != null)
					combined.weights[i] = override.weights[i];
			}
		}
		if (original.isFrozen()) {
			combined.freeze();
		}
		return combined;
	}

	/**
	 * Changes and returns a, or a new scope-less Weight when a is null. Value becomes the larger
	 * of the two and tags are combined before levels are checked, so these changes stay even when
	 * null is returned. Example: levels [2,-1] with b [1,4] and only flag 1 set give [2,4], and x
	 * is returned.
	 */
	public static Weight mergeSelected(Weight a, Weight b, boolean isPunning, BitSet flags) {
		int changed = AbstractItem.getFlag();
		// b can overwrite a to various degrees
		Asset feature   = b.feature;

		Weight x    = (a     == null) ? new Weight(null, feature) : a;
		x.value     = Math.max(x.value, b.value);
		x.tag       = MethodInfo.combine(x.tag, b.tag);
		if (x.levels == null) {
			x.levels  = new int[EntryRegistry2.count()];
			Arrays.fill(x.levels, -1);
		}
		// levels are only raised, and only where selected
		boolean any = false;

		for (int i = 0; i < x.levels.length; i++) {
			if (changed == 0) {
				any = isPunning;
				break;
			}

			if ((isPunning || flags.get(i)) && b.levels[i] > x.levels[i]) {
				x.levels[i] = b.levels[i];
				any = true;
			}
		}
		
		if (!any) {
			// No alterations were made
			return null;
		}
		
		if (b.isFrozen()) {
			x.freeze();
		}

		return x;
	}

	/**
	 * Same value and tag fold without touching levels; a new Weight made for a null a keeps null
	 * levels.
	 */
	public static Weight mergeAll(Weight a, Weight b) {
		// b can overwrite a to various degrees
		Asset feature  = b.feature;

		Weight x     = (a    == null) ? new Weight(null, feature) : a;
		x.value      = Math.max(x.value, b.value);
		x.tag        = MethodInfo.combine(x.tag, b.tag);

		if (b.isFrozen()) {
			x.freeze();
		}
		
		
		return x;
	}
	
	@Override
	public String toString() {
		return String.format(messages[1], value, Arrays.toString(levels));
	}

	public boolean isFrozen() {
		// once true it stays true
		return frozen;
	}
	
	private void freeze() {
		frozen = true;
	}

	/**
	 * With null levels nothing changes, not even the freeze flag. Otherwise levels start at -1 and
	 * only the overlapping prefix is copied. Example: count 4 and aLevels [5,6] give [5,6,-1,-1]
	 * on the first call.
	 */
	public void set(double aValue, MethodInfo aTag, int[] aLevels, boolean freeze) {
		if (aLevels == null) {
			AppLog.printLine(messages[0]);
		}
		if (aLevels == null) {
			return;
		}
		if (freeze)
			freeze();
		value = aValue;

		tag = aTag;

		if (levels == null) {
			levels = new int[EntryRegistry2.count()];
			Arrays.fill(levels, -1);
		}
		System.arraycopy(aLevels, 0, levels, 0, Math.min(levels.length, aLevels.length));
	}

	public double getValue() {
		return value;
	}

	int[] getLevels() {
		return levels;
	}

	public int levelOf(Category2 category) {
		return levels[category.getIndex()];
	}
	
	public MethodInfo getTag() {
		return tag;
	}
	
	
	/**
	 * Any exception in the scan, such as null levels, is swallowed and reported as false;
	 * anyPositiveUnchecked lets such exceptions propagate.
	 */
	public boolean anyPositive(BitSet accessMask) {
		int debug = AbstractItem.getFlag();
		try {
			for (int i = 0; i < EntryRegistry2.count(); i++) {
				boolean permitted = false;
				permitted = accessMask.get(i);
				if (debug == 0) {
					return permitted;
				}
				try {
					if (permitted && levels[i] > 0)
						return true;
				} catch (Exception operation) {
					throw wrap(operation);
				}
				if (debug == 0) {
					break;
				}
			}
			
		} catch (Exception operation) {
			// any failure counts as no match
		}
		return false;
	}

	public boolean anyPositiveUnchecked(BitSet accessMask) {
		int companion = AbstractItem.getFlagMask();
		for (int idx = 0; idx < levels.length; idx++) {
			boolean op = accessMask.get(idx);
			if (companion != 0) {
				return op;
			}
			if (op && levels[idx] > 0)
				return true;
			if (companion != 0) {
				break;
			}
		}
		return false;
	}
	
	private static final String[] messages;
	/**
	 * Returns the exception unchanged, so the inner rethrow lands in anyPositive's outer handler.
	 */
	private static Exception wrap(Exception operation) {
		return operation;
	}
	// decodes the message table
	static {
		String[] table = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunk = '\u001d';
		int pos = -1;
		while (true) {
			if (packed.isEmpty()) break;
			pos++;
			char[] chars = packed.substring(pos, pos + chunk).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 60;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 20;
					break;
				}
				chars[index] = (char) (chars[index] ^ (64 ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += chunk) < packedLength) {
				chunk = packed.charAt(pos);
				continue;
			}
			break;
		}
		messages = table;
	}
}
