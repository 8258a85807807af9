package app.tree;

/** Priority (target) of an attribute setting. Stored by constant name or by code (the ordinal). */
public enum PriorityEnum {
    NONE, LOW, MEDIUM, HIGH;

    public static PriorityEnum fromCode(int code) {
        PriorityEnum[] all = values();
        return code >= 0 && code < all.length ? all[code] : all[0];
    }
}
