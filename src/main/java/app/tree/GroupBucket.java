package app.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * A group of string key/value pairs identified by a namespace and a key.
 */
class GroupBucket {
	private final String namespace;
	private final String key;
	private final Map<String,String> values = new HashMap<String,String>();

	public GroupBucket(String namespace, String key) {
		this.namespace = namespace;
		this.key = key;
	}
	
	/** @return true if this group matches namespace and key. */
	boolean matches(String namespace, String key) {
		return this.namespace.equals(namespace) && this.key.equals(key);
	}

	public String getNamespace() { return namespace; }
	public String getKey() { return key; }
	public String getValue(String key) { return values.get(key); }

	static Map valuesOf(GroupBucket g2) {
		return g2.values;
	}

}
