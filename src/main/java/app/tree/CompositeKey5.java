/*
 * Combines five values into one composite hash key with the same rules as the six-part key.
 * Equality compares positions with Objects.equals, so null matches only null. The hash XORs the
 * non-null parts' hash codes and is cached until set or the constructor resets it.
 */
package app.tree;

import java.util.Objects;

class CompositeKey5<K1, K2, K3, K4, K5> {
	private K1 key1;
	private K2 key2;
	private K3 key3;
	private K4 key4;
	private K5 key5;
	/**
	 * Zero marks "not computed"; set clears it so a reused key rehashes.
	 */
	private int hash = 0;			// cached hash code

	public CompositeKey5() {
	}
	
	CompositeKey5(K1 key1, K2 key2, K3 key3, K4 key4, K5 key5) {
		this.key1 = key1;
		this.key2 = key2;
		this.key3 = key3;
		this.key4 = key4;
		this.key5 = key5;
		this.hash = 0;
	}
	
	void set(K1 key1, K2 key2, K3 key3, K4 key4, K5 key5) {
		this.key1 = key1;
		this.key2 = key2;
		this.key3 = key3;
		this.key4 = key4;
		this.key5 = key5;
		this.hash = 0;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;
		// Only the exact same class compares equal, never a subclass.
		if (o.getClass() != this.getClass())
			return false;
		CompositeKey5 obj = (CompositeKey5)o;
		if (!Objects.equals(this.key1, obj.key1))
			return false;
		if (!Objects.equals(this.key2, obj.key2))
			return false;
		if (!Objects.equals(this.key3, obj.key3))
			return false;
		if (!Objects.equals(this.key4, obj.key4))
			return false;
		return Objects.equals(this.key5, obj.key5);
	}	
	
	@Override
	public int hashCode() {
		// A true hash of 0 is recomputed each call. For example, parts "x","x",null,null,null XOR
		// to 0.
		if (this.hash == 0) {
			if (this.key1 != null)
				this.hash ^= this.key1.hashCode();
			if (this.key2 != null)
				this.hash ^= this.key2.hashCode();
			if (this.key3 != null)
				this.hash ^= this.key3.hashCode();
			if (this.key4 != null)
				this.hash ^= this.key4.hashCode();
			if (this.key5 != null)
				this.hash ^= this.key5.hashCode();
		}
		return this.hash;
	}

}
