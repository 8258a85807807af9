package app.tree;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Rule information of an item: a plain value text or a selector condition.
 * A scope matches it when its selector matches (an info without selector
 * matches every scope).
 */
public class Info {
    private final String name;
    private final Selector selector;

    public Info(String name) {
        this(name, null);
    }

    private Info(String name, Selector selector) {
        this.name = name;
        this.selector = selector;
    }

    public static Info from(Selector selector) {
        return selector == null ? null : new Info(selector.toString(), selector);
    }

    public static Info fromSelector(Selector selector) {
        return new Info(selector == null ? null : selector.toString(), selector);
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean matches(ConfigScope scope) {
        return selector == null || selector.matches(scope);
    }

    /** Marks the scope with this info's name, so that conditions on that flag hold in it. */
    public void attach(ConfigScope scope) {
        if (name != null && !name.isEmpty()) {
            scope.setFlag(name, true);
        }
    }

    /** The names the condition asks for. */
    public Set getNodes() {
        if (selector instanceof NameNode) {
            return ((NameNode) selector).getNames();
        }
        return Collections.emptySet();
    }

    /** The entry types the condition asks for. */
    public Set getCategories() {
        return Collections.emptySet();
    }

    public ItemSelection2 getSelection() {
        return selector == null ? new ItemSelection2() : selector.createRange();
    }

    /** The first asset of the selection, whose children the info covers; null with an empty selection. */
    public Asset getModel() {
        List<Asset> assets = getSelection().getOrderedSelection();
        return assets.isEmpty() ? null : assets.get(0);
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
