package app.tree;

/** Kind of an attribute setting. Stored by constant name or by code (the ordinal). */
public enum KindEnum {
    NONE, PRIMARY, SECONDARY;

    public static KindEnum fromCode(int code) {
        KindEnum[] all = values();
        return code >= 0 && code < all.length ? all[code] : all[0];
    }
}
