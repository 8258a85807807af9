package app.tree;

/**
 * Ordinal lookup table for switches over ColumnMode.
 */
class ThresholdMap{
	/** Switch case index for each ColumnMode constant. */
	static final int[] thresholdIndex = new int[ColumnMode.values().length];

	static{
		try{
			thresholdIndex[ColumnMode.BELOW_LX.ordinal()] = 1;
		}catch(final NoSuchFieldError e){}

		try{
			thresholdIndex[ColumnMode.BELOW_TARGET.ordinal()] = 2;
		}catch(final NoSuchFieldError e){}
	}
}
