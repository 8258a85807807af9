/*
 * Scales a level down by a factor fac: a fac of 0 leaves the level unchanged and any fac above
 * 0.99 gives 0. The mode picks the curve. Mode 1 is (1-fac)^2 and mode 2 is 2/(1+fac)-1. Mode 3,
 * which is also chosen lazily when no mode was set, interpolates an 11-point table of a hyperbolic
 * curve. Other modes compress only the part of the level above a threshold that is fetched once.
 * weight returns the bare multiplier, which applyWeighted multiplies by and applyInverse divides
 * by.
 */
package app.tree;

/**
 * Attenuates a level by a factor using one of several curves selected by the mode:
 * a quadratic falloff, a hyperbolic falloff, or a piecewise linear table.
 */
public class Interpolator {
	private final Workspace session;
	/**
	 * -1 means unset; apply and weight switch it to 3 on first use.
	 */
	private int mode = -1;
	private double[] knots;
	private double step;
	private double[] values;
	private double[] slopes;
	/**
	 * Stays -1 until apply first fetches the threshold; a non-negative value is then reused.
	 */
	private double limit = -1;
	
	public Interpolator(Workspace session) {
		this.session = session;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
		switch (mode) {
		case 3:
			// The knots fall at 0, 0.1 and so on up to 1.0. Each slope is the rise across one
			// interval, so dividing the offset by step gives the fraction of that interval.
			int n = 11;
			step = 1.0 / (n - 1);
			knots = new double[n];
			values = new double[n];
			for (int i = 0; i < n; i++) {
				knots[i] = i * step;
				values[i] = curve(knots[i]);
			}
			slopes = new double[n - 1];
			for (int i = 0; i < slopes.length; i++) {
				slopes[i] = values[i+1] - values[i];
			}
			break;
		}
	}
	
	private double curve(double t) {
	    // At t = 0.5 this gives -0.1*(1 - 1.1/0.6), about 0.083, so the curve drops steeply near
	    // 0.
	    double a = -0.1;  // f(0) = 1, f(1) = 0
	    return a * (1.0 - (1.0 - a) / (t - a));
	}
	
	public double apply(double level, double fac) {
		String v = TreeItem.getKey();
		if (fac == 0)
			return level;
		if (fac > .99)
			return 0;
		 if (mode < 0)
		     setMode(3);
		boolean resolveLimit = limit < 0;
		switch (mode) {
		case 1:
			fac = 1 - fac;
			return level * fac * fac;
		case 2:
			return level * (2 / (1 + fac) - 1);
		case 3:
			scan: {
				for (int i = 0; i < knots.length - 1; i++) {
					if (v != null) {
						resolveLimit = fac < knots[i + 1];
						break scan;
					}
					if (fac < knots[i + 1]) {
						// For fac = 0.25 the interval is [0.2, 0.3), so the result is 0.267 +
						// (0.175 - 0.267)*0.5, about 0.221.
						double result = values[i] + slopes[i] * (fac - knots[i]) / step;
						if (result > 1)
							AppLog.printPair(stringTable[3], result);
						return level * result; 
					}
				}
				AppLog.printPair(stringTable[1], fac);
			}
		}
		if (resolveLimit) {
			try {
				limit = session.getSettingsStore().getThreshold(0);
			} catch (Exception e) {
				limit = TierTable.thresholdAt(0);
			}
		}
		if (level <= limit)
			return level;
		// With limit 10, level 40 and fac 0.5, this gives 10*sqrt(4) = 20.
		return limit * Math.pow(level / limit, 1 - fac);
	}
	
	public double applyWeighted(double level, double weight) {
		return level * weight(weight);
	}
	
	public double applyInverse(double level, double weight) {
		// A fac above 0.99 makes the weight 0, so the double division yields infinity, or NaN for
		// a level of 0.
		return level / weight(weight);
	}
	
	private double weight(double fac) {
		String v = TreeItem.getKey();
		if (fac == 0)
			return 1;
		if (fac > .99)
			return 0;
		 if (mode < 0)
		     setMode(3);
		double t, r;
		switch (mode) {
		case 1:
			fac = 1 - fac;
			return fac * fac;
		case 2:
			return 2 / (1 + fac) - 1;
		case 3:
			for (int i = 0; i < knots.length - 1; i++) {
				t = fac;
				r = knots[i + 1];
				if (v != null)
					return t - r;
				if (t < r) {
					double result = values[i] + slopes[i] * (fac - knots[i]) / step;
					if (result > 1)
						AppLog.printPair(stringTable[2], result);
					return result;
				}
			}
			AppLog.printPair(stringTable[0], fac);
			t = 1; r = fac; 
		default:
			// Modes other than 1 to 3 give 1 - fac.
			t = 1; r = fac; 
		}
		return t - r;
	}
	
	private static final String[] stringTable;

	static {
		String[] t = new String[4];
		int ti = 0;
		ti = decodeBlock("", (char) 11, 115, t, ti);
		decodeBlock("", (char) 24, 41, t, ti);
		stringTable = t;
	}

	/** Decodes a block of length-prefixed, XOR-masked strings into the table, starting at slot ti. */
	private static int decodeBlock(String block, char firstLength, int seed, String[] t, int ti) {
		int bi = block.length();
		int bp = -1;
		char bs = firstLength;
		// The first chunk has the given length. After each chunk, the next char holds the
		// following chunk's length, which bp++ then skips. Each char is XORed with seed^mask,
		// where the mask cycles with position modulo 7.
		while (true) {
			if (block.isEmpty()) return ti;
			bp++;
			char[] chars = block.substring(bp, bp + bs).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0: mask = 84; break;
				case 1: mask = 73; break;
				case 2: mask = 29; break;
				case 3: mask = 120; break;
				case 4: mask = 88; break;
				case 5: mask = 86; break;
				default: mask = 16; break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
			}
			t[ti++] = new String(chars).intern();
			bp += bs;
			if (bp < bi) {
				bs = block.charAt(bp);
			} else
				return ti;
		}
	}
}
