package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renderer that paints tri-state badges for the rows of a {@link RoleTree}.
 *
 * The renderer reads the owning {@link RoleTree}'s selection state and paints
 * the appropriate {@link Badge} mode for workspace nodes, group nodes, and
 * item nodes.
 */
class TreeStateRenderer implements TreeCellRenderer {
    /**
     * Fallback label used when a tree value is not one of the state-rendered
     * model node types.
     */
    private final JLabel defaultLabel;

    /**
     * Reusable badge used for the three-state selection visual.
     */
    private final Badge stateLabel;

    /**
     * Tree that owns the rows and the mutable selection set.
     */
    final RoleTree owner;

    /**
     * Creates a renderer whose child components use the theme colors.
     *
     * @param owner tree that exposes the selection state helpers
     */
    TreeStateRenderer(RoleTree owner) {
        // A single renderer instance serves every row of this tree; selection state is read from
        // the owner on each paint.
        this.owner = owner;
        this.defaultLabel = new JLabel();
        this.defaultLabel.setOpaque(true);
        this.defaultLabel.setBackground(UiTheme.getLightColor());
        this.defaultLabel.setForeground(UiTheme.getDarkColor());
        this.stateLabel = new Badge();
        this.stateLabel.setOpaque(true);
        this.stateLabel.setBackground(UiTheme.getLightColor());
        this.stateLabel.setForeground(UiTheme.getDarkColor());
    }

    /**
     * Returns the component that Swing should paint for one tree row.
     *
     * @param tree tree being rendered
     * @param value row node
     * @param isSelected row-selection flag supplied by Swing
     * @param expanded expanded flag supplied by Swing
     * @param leaf leaf flag supplied by Swing
     * @param row row index supplied by Swing
     * @param hasFocus focus flag supplied by Swing
     * @return component used as the row renderer
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        this.owner.setBackground(Color.WHITE);
        // The same two components are reused for every row, so both are restyled on each call;
        // otherwise a row would keep the previous row's colors.
        styleComponent(this.stateLabel, isSelected);
        styleComponent(this.defaultLabel, isSelected);
        try {
            // Every row value is expected to be a DefaultMutableTreeNode. Any other type throws a
            // ClassCastException here, which is logged below, and the row falls back to the plain
            // label.
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (userObject instanceof Workspace) {
                // The workspace row shows the combined state over all items, not over a single
                // group.
                return stateComponent(rootState(), value.toString());
            }
            if (userObject instanceof LayerSet) {
                return stateComponent(groupState((LayerSet) userObject), value.toString());
            }
            if (userObject instanceof ModelEntity) {
                return stateComponent(itemState((ModelEntity) userObject), value.toString());
            }
        } catch (Exception e) {
            // A failure while reading the state only costs this row its badge. It is logged, and
            // the row is still painted as plain text.
            AppLog.wrap(e);
        }
        // This call is outside the try block, so the value must be non-null.
        this.defaultLabel.setText(value.toString());
        return this.defaultLabel;
    }

    /**
     * Applies the selected or unselected row palette to a renderer component.
     *
     * @param component component whose colors should be updated
     * @param selected whether the row is currently selected
     */
    private void styleComponent(JComponent component, boolean selected) {
        int[] guard = TreeNode5.getGuard();
        if (selected) {
            component.setBackground(Color.blue);
            component.setForeground(Color.white);
            if (guard != null) {
                return;
            }
        }
        component.setBackground(Color.white);
        component.setForeground(Color.darkGray);
    }

    /**
     * Paints one tri-state badge with the supplied text.
     *
     * @param mode mode to render
     * @param text text to show inside the badge
     * @return reusable badge component configured for the row
     */
    Component stateComponent(Mode2 mode, String text) {
        // The caller receives the shared badge. Swing paints it before it asks for the next row,
        // so the badge is reconfigured for each row rather than allocated.
        this.stateLabel.setMode(mode);
        this.stateLabel.setText(text);
        return this.stateLabel;
    }

    /**
     * Computes the root tri-state mode from the currently selected items.
     *
     * @return root node state
     */
    Mode2 rootState() {
        // The empty check must come first. With no items at all, containsAll below would be true
        // and the root would show Y; this check makes it N.
        if (RoleTree.selectedOf(this.owner).isEmpty()) {
            return Mode2.N;
        }
        if (RoleTree.selectedOf(this.owner).containsAll(RoleTree.allItemsOf(this.owner))) {
            return Mode2.Y;
        }
        // Some items, but not all, are selected, so the root shows the partial state.
        return Mode2.H;
    }

    /**
     * Computes the state for one group node from the current item
     * selection.
     *
     * @param group group whose items are checked
     * @return {@code Mode2} representing the group state
     */
    private Mode2 groupState(LayerSet group) {
        Collection collection = (Collection) RoleTree.itemsByTypeOf(this.owner).get(group);
        // A group with no items is N. This test must stay before containsAll, which is true for an
        // empty collection and would show the group as Y.
        if (collection.isEmpty()) {
            return Mode2.N;
        }
        if (RoleTree.selectedOf(this.owner).containsAll(collection)) {
            return Mode2.Y;
        }
        // Y and N are already excluded when this runs, so anything that is not disjoint is a
        // partial selection.
        if (Collections.disjoint(RoleTree.selectedOf(this.owner), collection)) {
            return Mode2.N;
        }
        return Mode2.H;
    }

    /**
     * Converts a concrete model entity to the matching tri-state badge mode.
     *
     * @param entity item node to render
     * @return {@code Mode2} representing the item state
     */
    private Mode2 itemState(ModelEntity entity) {
        // Single items have only two states and never report H.
        if (RoleTree.selectedOf(this.owner).contains(entity)) {
            return Mode2.Y;
        }
        return Mode2.N;
    }
}
