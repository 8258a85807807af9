/*
 * Holds an optional group, a key and a value; the public constructor always leaves the group null,
 * since only the private constructor sets it.
 */
package app.tree;

/** A keyed rule text, optionally in a group. */
public class RuleEntry {
    private final String group;
    private final String key;
    private final String value;

    public RuleEntry(String key, String value) {
        this(null, key, value);
    }

    private RuleEntry(String group, String key, String value) {
        this.group = group;
        this.key = key;
        this.value = value;
    }

    public String getGroup() {
        return group;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
