package app.tree;

/** Group of an attribute setting. Stored by constant name or by code (the ordinal). */
public enum GroupEnum {
    NONE, INTERNAL, EXTERNAL;

    public static GroupEnum fromCode(int code) {
        GroupEnum[] all = values();
        return code >= 0 && code < all.length ? all[code] : all[0];
    }
}
