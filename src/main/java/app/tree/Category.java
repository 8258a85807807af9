/*
 * Lists the priority categories, currently a single value. Names are matched ignoring case and
 * surrounding spaces; find gives null for unknown or null text, while fromString falls back to
 * SYSTEM_HIGH.
 */
package app.tree;

/** Priority category of a configuration node. */
public enum Category {
    SYSTEM_HIGH;

    public static Category find(String name) {
        if (name == null) {
            return null;
        }
        for (Category c : values()) {
            if (c.name().equalsIgnoreCase(name.trim())) {
                return c;
            }
        }
        return null;
    }

    public static Category fromName(String name) {
        return find(name);
    }

    public static Category fromString(String text) {
        Category c = find(text);
        // Unlike find and fromName, this never returns null.
        return c != null ? c : SYSTEM_HIGH;
    }

    public String getLabel() {
        return name();
    }

    public String getCode() {
        return name();
    }

    public String getValue() {
        return name();
    }
}
