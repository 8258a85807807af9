/*
 * Keeps a static, strictly increasing table of amount thresholds and the geometric midpoints
 * between neighbouring thresholds. loadConfig can override single thresholds by index from a
 * parsed config section. It validates each item, and it writes the new values only if the whole
 * table stays strictly increasing; after a write it recomputes the midpoints. When validation
 * fails it logs and keeps the earlier table, so the table is never left half updated. thresholdAt
 * clamps out-of-range indices instead of throwing, and loadFile parses a file and hands the result
 * to loadConfig. Element names, attribute names and log messages all come from the labels array.
 */
package app.tree;

import java.io.File;
import java.io.IOException;

public class TierTable {
	private static final double[] thresholds;
	private static final double[] midpoints;
	private static final String[] labels;
	
	static {
		String[] split = "".split("efct");
		labels = split;
		
		
		thresholds = new double[] {
			1_000, 2_150, 4_650, 10_000, 21_500, 46_500, 100_000, 215_000, 465_000, 1_000_000, 2_150_000
		}; 
		
		// geometric mean of neighbouring thresholds
		midpoints = new double[thresholds.length - 1];
		// For example, the midpoint between 1,000 and 2,150 is sqrt(2,150,000), about 1,466.3,
		// which is the geometric rather than the arithmetic mean.
		for(int i = 0; i < midpoints.length; i++) {
			midpoints[i] = Math.sqrt(thresholds[i] *  thresholds[i + 1]);
		}
	}		

	public static void loadConfig(ConfigElement config) {
		if(config == null) {
			return;
		}
		ConfigElement section = config.firstElementByName(labels[1]);
		if(section == null) {
			return;
		}
		// Edits go to a copy so that a failed order check leaves thresholds and midpoints
		// unchanged.
		double[] temp = new double[thresholds.length];
		System.arraycopy(thresholds, 0, temp, 0, thresholds.length);
		for(ConfigElement item : section.childElementsByName(labels[5])) {
			int index = item.getIntAttribute(labels[6], -1);
			double amount = item.getDoubleAttribute(labels[4], -1.0);
			// With 11 thresholds the valid indices are 0 to 10; a missing index attribute defaults
			// to -1 and is rejected here.
			if(index < 0 || index > thresholds.length-1) {
				Logger2.logFormat(LogLevel.WARNING, labels[2], thresholds.length-1, item);
				continue;
			}
			else if(amount <= 0) {
				Logger2.logFormat(LogLevel.WARNING, labels[3], thresholds.length-1, item);
				continue;
			}
			temp[index] = amount;
		}
		// thresholds must be strictly increasing
		for(int i = 1; i < thresholds.length; i++) {
			// For example, setting index 3 to 5,000 breaks the order, because index 4 still holds
			// 21,500 only if index 2 stays at 4,650; with 5,000 and 4,650 in order it passes, but
			// with index 3 at 4,000 the pair 4,650 and 4,000 fails and nothing is written.
			if(temp[i-1] >= temp[i]) {
				Logger2.logFormat(LogLevel.ERROR, labels[0], i-1-1, i);
				return;
			}
		}
		System.arraycopy(temp, 0, thresholds, 0, thresholds.length);
		for(int i = 0; i < midpoints.length; i++) {
			midpoints[i] = Math.sqrt(thresholds[i] * thresholds[i + 1]);
		}		
	}
	public static int count() {
		return thresholds.length;
	}
	/**
	 * Clamps the index: -1 gives 0, and 11 or higher gives the last threshold, 2,150,000 by
	 * default.
	 */
	public static double thresholdAt(int index) {
		if(index < 0) {
			return 0;
		}
		else if(index < thresholds.length) {
			return thresholds[index];
		}
		else {
			return thresholds[thresholds.length - 1];
		}
	}
	static String nameOf(int index) {
		return ItemRegistry.nameOf(index);
	}
	public static double minThreshold() {
		return thresholds[0];
	}
	public static double maxThreshold() {
		return thresholds[thresholds.length - 1];
	}
    public static void loadFile(File file) throws IOException, ExportException {
       // A null parse result is ignored by loadConfig's early return.
       loadConfig(ConfigParser.parse(file));
    }
}
