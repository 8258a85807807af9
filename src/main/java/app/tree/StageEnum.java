package app.tree;

/** Stage of an attribute setting (used for the mode, phase and shift). Stored by constant name or by code (the ordinal). */
public enum StageEnum {
    NONE, INITIAL, INTERMEDIATE, FINAL;

    public static StageEnum fromCode(int code) {
        StageEnum[] all = values();
        return code >= 0 && code < all.length ? all[code] : all[0];
    }
}
