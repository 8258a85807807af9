package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The categories a package defines; only the known {@link Category} values are kept. */
public final class Categories {
    private static final List<Category> loaded = new ArrayList<>(Arrays.asList(Category.values()));

    private Categories() {
    }

    /** Replaces the categories by the known ones named by the child elements of the definition. */
    public static void load(ConfigElement definition, Object settings) {
        if (definition == null) {
            return;
        }
        loaded.clear();
        for (Node n : definition.childElements()) {
            Category c = Category.find(n.nodeName());
            if (c != null && !loaded.contains(c)) {
                loaded.add(c);
            }
        }
    }

    public static List<Category> all() {
        return loaded;
    }
}
