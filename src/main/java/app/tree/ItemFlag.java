package app.tree;

import java.util.EnumSet;

/** Marker flags of an asset, read from the boolean attributes of its definition. */
public enum ItemFlag {
    HIDDEN, INTERNAL, DEPRECATED;

    /** Adds to {@code flags} every flag whose attribute is set on the node. */
    public static void loadFlags(EnumSet<ItemFlag> flags, Node node) {
        for (ItemFlag flag : values()) {
            if (node.getBoolAttribute(flag.name().toLowerCase())) {
                flags.add(flag);
            }
        }
    }
}
