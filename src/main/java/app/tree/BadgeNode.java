package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A badge shown beside tree items; the badges are loaded from the package definition. */
public class BadgeNode {
    private static final List<BadgeNode> badges = new ArrayList<>();

    private final String name;
    private final String text;

    public BadgeNode(String name, String text) {
        this.name = name;
        this.text = text;
    }

    /** Replaces the badges with one per child element of the definition. */
    public static void load(ConfigElement definition, Object settings) {
        badges.clear();
        if (definition == null) {
            return;
        }
        for (Node n : definition.childElements()) {
            badges.add(new BadgeNode(n.nodeName(), n.outerHtml()));
        }
    }

    public static List<BadgeNode> getAll() {
        return Collections.unmodifiableList(badges);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return text != null ? text : name;
    }
}
