package app.tree;

/** A route together with the key it is filed under (the name node it starts at). */
public class ItemPair {
    private final Object key;
    private final RoutePath route;

    public ItemPair(Object key, RoutePath route) {
        this.key = key;
        this.route = route;
    }

    public Object getKey() {
        return key;
    }

    public RoutePath getRoute() {
        return route;
    }
}
