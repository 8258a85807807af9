package app.tree;

/** Level of an attribute setting. Stored by constant name or by code (the ordinal). */
public enum LevelEnum {
    NONE, LOW, MEDIUM, HIGH;

    public static LevelEnum fromCode(int code) {
        LevelEnum[] all = values();
        return code >= 0 && code < all.length ? all[code] : all[0];
    }
}
