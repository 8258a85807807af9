/*
 * Wraps a route and a symbol as an Item that reports nothing until it is bound. After bind, every
 * Item method forwards to a LazyPosition built over the bound cell and the symbol. Callers create
 * the cell with create, keep it while the route's cell is computed, and then call bind.
 */
package app.tree;

import java.util.Collections;
import java.util.List;

/**
 * The value of a route for one entry symbol. It is created for the route
 * first and bound to the cell computed for the route afterwards; once bound
 * it answers as the position of that cell for the symbol (before that, with
 * no values).
 */
public class ValueCell implements Item {
    private final RoutePath route;
    private final SymbolEntry symbol;
    /**
     * Null until bind is called; each getter checks it and returns null, 0 or an empty list while
     * it is unset.
     */
    private LazyPosition position;

    private ValueCell(RoutePath route, SymbolEntry symbol) {
        this.route = route;
        this.symbol = symbol;
    }

    /** The value cell of a route for a symbol; null when the route has no share for it. */
    public static ValueCell create(RoutePath route, SymbolEntry symbol) {
        // A score of zero or below for the symbol means the route contributes nothing, so no cell
        // is made and callers get null, just as for a null route or symbol.
        if (route == null || symbol == null || route.computeScore(symbol, -1) <= 0.0) {
            return null;
        }
        return new ValueCell(route, symbol);
    }

    /**
     * Each call replaces the previous position, so binding again sends all later reads to the new
     * cell; the symbol stays the one given at creation.
     */
    public void bind(ComputedCell cell) {
        this.position = new LazyPosition(cell, symbol);
    }

    public RoutePath getRoute() {
        return route;
    }

    @Override
    public SymbolEntry getCode() {
        return symbol;
    }

    @Override
    public TreeNode6 getKind() {
        return position == null ? null : position.getKind();
    }

    @Override
    public AbstractItem getCategory() {
        // The position is read through the Item interface here, unlike the other forwarders.
        return position == null ? null : ((Item) position).getCategory();
    }

    @Override
    public Asset getState() {
        return position == null ? null : position.getState();
    }

    @Override
    public ConfigEntry getOrigin() {
        return position == null ? null : position.getOrigin();
    }

    @Override
    public Adjustment createRenderer(TreeNode4 unit) {
        return position == null ? null : position.createRenderer(unit);
    }

    @Override
    public Measure getRenderer() {
        return position == null ? null : position.getRenderer();
    }

    @Override
    public Measure createFallbackRenderer(TreeNode4 unit) {
        return position == null ? null : position.createFallbackRenderer(unit);
    }

    @Override
    public Quantity getStyle() {
        return position == null ? null : position.getStyle();
    }

    @Override
    public Quantity createStyle(TreeNode4 unit) {
        return position == null ? null : position.createStyle(unit);
    }

    @Override
    public Rank getWeight() {
        return position == null ? null : position.getWeight();
    }

    @Override
    public Rank createWeight(TreeNode4 unit) {
        return position == null ? null : position.createWeight(unit);
    }

    @Override
    public Quantity getTextStyle() {
        return position == null ? null : position.getTextStyle();
    }

    @Override
    public Quantity createTextStyle(TreeNode4 unit) {
        return position == null ? null : position.createTextStyle(unit);
    }

    @Override
    public Cashflows getGroup() {
        return position == null ? null : position.getGroup();
    }

    @Override
    public Detail getSource() {
        return position == null ? null : position.getSource();
    }

    @Override
    public double computeScore(TreeNode4 unit) {
        return position == null ? 0 : position.computeScore(unit);
    }

    @Override
    public int getPriority() {
        return position == null ? 0 : position.getPriority();
    }

    @Override
    public Cell4 getAnchor() {
        return position == null ? null : position.getAnchor();
    }

    @Override
    public void reset() {
        // Before binding there is nothing to reset or to accept items into, so reset and accept do
        // nothing.
        if (position != null) {
            position.reset();
        }
    }

    @Override
    public void accept(TreeItem item) {
        if (position != null) {
            position.accept(item);
        }
    }

    @Override
    public List<TreeItem> getTags() {
        return position == null ? Collections.emptyList() : position.getTags();
    }

    @Override
    public String toString() {
        // An unbound cell prints its route; once bound it prints whatever the position prints.
        return position == null ? String.valueOf(route) : position.toString();
    }
}
