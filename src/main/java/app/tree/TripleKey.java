package app.tree;

/**
 Composite key that holds three typed components and computes a hash by
 XOR-ing the hash codes of the three parts. equals() compares each part
 individually. Mutable: consumers can assign new values to the three fields
 via assign() to reuse instances in hot paths (e.g. TripleKeyMap).
 */
class TripleKey<K1, K2, K3>
{
	private K1 key1;
	private K2 key2;
	private K3 key3;
	private int cachedHash = 0;

	/** Creates an empty key to be filled by assign(...). */
	public TripleKey() {
	}

	/**
	 Constructs a triple key from three components.
	 Computes and caches the initial hash immediately.

	 @param key1 first component
	 @param key2 second component
	 @param key3 third component
	 */
	TripleKey(K1 key1, K2 key2, K3 key3) {
		this.key1 = key1;
		this.key2 = key2;
		this.key3 = key3;
		this.cachedHash = key1.hashCode() ^ key2.hashCode() ^ key3.hashCode();
	}

	/**
	 Replaces all three key components at once and recomputes the cached hash.
	 Use this to reuse a single TripleKey as a lookup key without allocating
	 a new instance.

	 @param key1 first component
	 @param key2 second component
	 @param key3 third component
	 */
	void assign(K1 key1, K2 key2, K3 key3) {
		this.key1 = key1;
		this.key2 = key2;
		this.key3 = key3;
		this.cachedHash = key1.hashCode() ^ key2.hashCode() ^ key3.hashCode();
	}

	/**
	 Returns true only if other is a TripleKey with identical key1, key2,
	 and key3 components (compared via each component's equals method).

	 @param other object to compare
	 @return true if all three components are equal
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object other)
	{
		if ( other==null )
			return false;
		if ( other==this )
			return true;
		if ( other.getClass()!=this.getClass() )
			return false;

		TripleKey<K1, K2, K3> other1 = (TripleKey<K1, K2, K3>) other;
		return this.key1.equals(other1.key1) && this.key2.equals(other1.key2) && this.key3.equals(other1.key3);
	}

	/**
	 Returns the precomputed hash code (XOR of key1, key2, key3 hash codes).

	 @return cached hash code
	 */
	@Override
	public int hashCode() {
		return cachedHash;
	}
}
