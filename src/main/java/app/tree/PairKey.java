package app.tree;

/**
 Mutable composite key with a precomputed hash.
 Used by DualKeyMap.
 <p />
 Construction assigns fields; assign(...) reuses an instance in hot paths.
 */
class PairKey<K1, K2> {

	private K1 key1;
	private K2 key2;
	private int cachedHash = 0;

	PairKey() {
	}

	PairKey(K1 key1, K2 key2) {
		this.key1 = key1;
		this.key2 = key2;
		this.cachedHash = key1.hashCode() ^ key2.hashCode();
	}

	void assign(K1 key1, K2 key2) {
		this.key1 = key1;
		this.key2 = key2;
		this.cachedHash = key1.hashCode() ^ key2.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if ( other == null )
			return false;
		if ( other == this )
			return true;
		if ( other.getClass() != this.getClass() )
			return false;
		@SuppressWarnings("unchecked")
		PairKey<K1, K2> other1 = (PairKey<K1, K2>) other;
		return this.key1.equals(other1.key1) && this.key2.equals(other1.key2);
	}

	@Override
	public int hashCode() {
		return cachedHash;
	}
	
	private static final String formatPattern;
	static {
		// decode the packed format pattern
		char[] chars = "".toCharArray();
		int[] mask = {67, 65, 90, 93, 122, 11, 33};
		for ( int index = 0; index < chars.length; index++ )
			chars[index] ^= 40 ^ mask[index % 7];
		formatPattern = new String(chars).intern();
	}
	@Override
	public String toString() {
		return String.format(formatPattern, key1, key2);
	}

}
