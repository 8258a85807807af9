/*
 * Pairs a TreeNode6 and an Asset as a hash-map key, comparing both with equals and allowing either
 * to be null. The key is mutable through set, which also clears the cached hash so it is
 * recomputed.
 */
package app.tree;

class ModifierKey {
	private TreeNode6 source;
	private Asset type;
	private int hash;

	private ModifierKey() {
	}

	ModifierKey(TreeNode6 source, Asset type) {
		this.set(source, type);
	}

	ModifierKey(ModifierKey key) {
		this.set(key.source, key.type);
	}

	ModifierKey(ConstructorTag3 tag) {
		this();
	}

	void set(TreeNode6 source, Asset type) {
		this.source = source;
		this.type = type;
		// Resetting the hash makes hashCode recompute it; a stale hash would misplace the key in a
		// map.
		this.hash = 0;
	}

	static TreeNode6 getSource(ModifierKey key) {
		return key.source;
	}

	static Asset getType(ModifierKey key) {
		return key.type;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if ((other == null) || (this.getClass() != other.getClass())) {
			return false;
		} else {
			ModifierKey that = (ModifierKey) other;
			if (source != null) {
				if (!source.equals(that.source)) {
					return false;
				}
			} else if (that.source != null) {
				return false;
			}

			if (type != null) {
				if (!type.equals(that.type)) {
					return false;
				}
			} else if (that.type != null) {
				return false;
			}

			return true;
		}
	}

	public int hashCode() {
		// Zero means not cached, so a pair whose real hash is zero is recomputed on every call.
		if (this.hash == 0) {
			hash = (source != null) ? source.hashCode() : 0;
			hash = (31 * hash) + ((type != null) ? type.hashCode() : 0);
			return hash;
		} else {
			return hash;
		}
	}
}
