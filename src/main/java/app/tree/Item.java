/*
 * The contract for entries a FilteredList holds. Kind, state and code drive its filters, and
 * getWeight feeds Rank.highest. Several create methods take a TreeNode4 unit to build per-unit
 * renderers, styles and weights next to the plain getters.
 */
package app.tree;

import java.util.List;

public interface Item {

    TreeNode6 getKind();

    AbstractItem getCategory();

    Asset getState();

    ConfigEntry getOrigin();

    SymbolEntry getCode();

    Adjustment createRenderer(TreeNode4 unit);

    Measure getRenderer();

    Measure createFallbackRenderer(TreeNode4 unit);

    Quantity getStyle();

    Quantity createStyle(TreeNode4 unit);

    Rank getWeight();

    Rank createWeight(TreeNode4 unit);

    Quantity getTextStyle();

    Quantity createTextStyle(TreeNode4 unit);

    Cashflows getGroup();

    Detail getSource();

    double computeScore(TreeNode4 unit);

    int getPriority();

    Cell4 getAnchor();

    void reset();

    void accept(TreeItem item);

    List<TreeItem> getTags();

}
