/*
 * Draws each JTree cell as a three-state badge showing how much of the relevant items the
 * GroupTree selection covers, or as a plain label for any other node. The same label and badge are
 * reused for every cell and restyled on each call by selection state. A ProjectModel root is
 * checked against all items, an Element against its group's items, and a TreeNode6 against its own
 * items.
 */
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

class TreeNodeRenderer3 implements TreeCellRenderer {

    /**
     * Both components are shared by all cells, and styleComponent overwrites the theme colours set
     * here on the first render.
     */
    private final JLabel label;
    private final Badge  badge;
    final GroupTree model;

    TreeNodeRenderer3(final GroupTree ft) {
        this.model = ft;
        this.label = new JLabel();
        this.label.setOpaque(true);
        this.label.setBackground(UiTheme.getLightColor());
        this.label.setForeground(UiTheme.getDarkColor());
        this.badge = new Badge();
        this.badge.setOpaque(true);
        this.badge.setBackground(UiTheme.getLightColor());
        this.badge.setForeground(UiTheme.getDarkColor());
    }

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row,
            final boolean hasFocus) {
        this.model.setBackground(Color.WHITE);
        this.styleComponent(this.badge, selected);
        this.styleComponent(this.label, selected);
        try {
            // A node that is not a DefaultMutableTreeNode throws here and, like any failure in the
            // status checks, is logged and drawn as the plain label below.
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            final Object data = node.getUserObject();
            if (data instanceof ProjectModel) {
                return this.renderBadge(this.rootStatus(), value.toString());
            } else if (data instanceof Element) {
                return this.renderBadge(this.groupStatus((Element) data), value.toString());
            } else if (data instanceof TreeNode6) {
                return this.renderBadge(this.nodeStatus((TreeNode6) data), value.toString());
            }
        } catch (Exception e) {
            AppLog.wrap(e);
        }
        this.label.setText(value.toString());
        return this.label;
    }

    private void styleComponent(final JComponent label, final boolean selected) {
        if (selected) {
            label.setBackground(Color.blue);
            label.setForeground(Color.white);
        } else {
            label.setBackground(Color.white);
            label.setForeground(Color.darkGray);
        }
    }

    Component renderBadge(final Mode2 state, final String text) {
        this.badge.setState(state);
        this.badge.setText(text);
        return this.badge;
    }

    /**
     * An empty selection gives NO, a selection covering every item gives YES, and anything else
     * gives HALF, with no disjoint check as for groups and nodes.
     */
    Mode2 rootStatus() {
        if (GroupTree.selectedOf(this.model).isEmpty()) {
            return Mode2.NO;
        } else if (GroupTree.selectedOf(this.model).containsAll(GroupTree.computeAllItemsOf(this.model))) {
            return Mode2.YES;
        } else {
            return Mode2.HALF;
        }
    }

    /**
     * An empty item set, or a selection sharing no item with it, gives NO; full coverage gives YES
     * and partial overlap HALF.
     */
    private Mode2 groupStatus(final Element element) {
        final Collection<TypeNode> items = GroupTree.groupItemsOf(this.model, element);
        if (items.isEmpty()) {
            return Mode2.NO;
        } else if (GroupTree.selectedOf(this.model).containsAll(items)) {
            return Mode2.YES;
        } else if (Collections.disjoint(GroupTree.selectedOf(this.model), items)) {
            return Mode2.NO;
        } else {
            return Mode2.HALF;
        }
    }

    private Mode2 nodeStatus(final TreeNode6 todo) {
        final Collection<TypeNode> items = GroupTree.itemsOf(this.model, todo);
        if (items.isEmpty()) {
            return Mode2.NO;
        } else if (GroupTree.selectedOf(this.model).containsAll(items)) {
            return Mode2.YES;
        } else if (Collections.disjoint(GroupTree.selectedOf(this.model), items)) {
            return Mode2.NO;
        } else {
            return Mode2.HALF;
        }
    }
}
