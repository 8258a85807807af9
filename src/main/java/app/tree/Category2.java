/*
 * Names the three model kinds and maps each to its first letter. Because L, P and T differ,
 * getPrefix and fromCode undo each other.
 */
package app.tree;

/** Kinds of model: logical, physical and tempest. */
public enum Category2 {
    LOG, PHYS, TEMPEST;

    public static Category2 fromCode(char code) {
        for (Category2 c : values()) {
            // The code is upper-cased first, so 'p' and 'P' both give PHYS; a letter that begins
            // no name gives null.
            if (Character.toUpperCase(code) == c.name().charAt(0)) {
                return c;
            }
        }
        return null;
    }

    public String getName() {
        return name();
    }

    public String getFullText() {
        return name();
    }

    public String getPrimaryAlias() {
        return name();
    }

    public String getPrefix() {
        return name().substring(0, 1);
    }

    public int getIndex() {
        return ordinal();
    }
}
