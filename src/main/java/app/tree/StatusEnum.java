package app.tree;

/** Status mark of an attribute setting. Stored by constant name or by code (the ordinal). */
public enum StatusEnum {
    NONE, OPEN, CLOSED;

    public static StatusEnum fromCode(int code) {
        StatusEnum[] all = values();
        return code >= 0 && code < all.length ? all[code] : all[0];
    }
}
