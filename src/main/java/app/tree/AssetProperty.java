package app.tree;

import java.util.EnumSet;

/** Properties of an asset, read from the boolean attributes of its definition. */
public enum AssetProperty {
    ;

    /** Adds to {@code properties} every property whose attribute is set on the node. */
    public static void loadProperties(EnumSet<AssetProperty> properties, Node node) {
        for (AssetProperty p : values()) {
            if (node.getBoolAttribute(p.name().toLowerCase())) {
                properties.add(p);
            }
        }
    }
}
