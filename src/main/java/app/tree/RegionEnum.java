package app.tree;

/** Region (scope) of an attribute setting. Stored by constant name or by code (the ordinal). */
public enum RegionEnum {
    NONE, LOCAL, REGIONAL, GLOBAL;

    public static RegionEnum fromCode(int code) {
        RegionEnum[] all = values();
        return code >= 0 && code < all.length ? all[code] : all[0];
    }
}
