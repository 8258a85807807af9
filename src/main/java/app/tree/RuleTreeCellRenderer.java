/*
 * Draws each tree node with one of two reused components: a checkbox for nodes whose user object
 * is a Topic, ticked when the owning panel's selection contains it, and a label for everything
 * else. applyColors recolors both on every call, so the theme colors set in the constructor are
 * replaced at the first render.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Manages the appearance of items in the tree view.
 */
class RuleTreeCellRenderer implements TreeCellRenderer {

	private final JLabel label;
	private final JCheckBox checkBox;
    final SelectionTreePanel owner;

	RuleTreeCellRenderer(SelectionTreePanel view) {
        this.owner = view;
		this.label = new JLabel();
        label.setOpaque(true);
        label.setBackground(UiTheme.getLightColor());
        label.setForeground(UiTheme.getDarkColor());
		this.checkBox = new JCheckBox();
        checkBox.setOpaque(true);
        checkBox.setBackground(UiTheme.getLightColor());
        checkBox.setForeground(UiTheme.getDarkColor());
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		applyColors(checkBox, selected);
		applyColors(label, selected);

		try {
			// A value that is not a DefaultMutableTreeNode throws on the cast; the exception is
			// ignored and the value is drawn with the label.
			Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			if (userObject instanceof Topic) {
                Topic s = (Topic) userObject;
                checkBox.setSelected(owner.getSelected().contains(s));
				checkBox.setText(value.toString());
				return checkBox;
			}
		} catch (Exception ignore) {}

		label.setText(value.toString());
		return label;
	}

	/**
	 * A selected cell keeps blue with white text only in compact mode; otherwise execution falls
	 * through and white with dark gray overwrites it, the same as an unselected cell.
	 */
	private void applyColors(final JComponent comp, boolean selected) {
        boolean compact = WindowUtils.isCompactMode();
		if (selected) {
			comp.setBackground(Color.blue);
			comp.setForeground(Color.white);
            if (compact) return;
		}
		comp.setBackground(Color.white);
		comp.setForeground(Color.darkGray);
	}

}
