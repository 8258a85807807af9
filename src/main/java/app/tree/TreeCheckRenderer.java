/*
 * Draws each tree row as the JCheckBox or JRadioButton stored in its DefaultMutableTreeNode,
 * showing that button's own text and state. Any other row uses one shared themed label showing the
 * value's text.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class TreeCheckRenderer implements TreeCellRenderer {

	private final JLabel label = new JLabel();

	TreeCheckRenderer() {
		label.setOpaque(true);
		label.setBackground(UiTheme.getLightColor());
		label.setForeground(UiTheme.getDarkColor());
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
					boolean leaf, boolean expanded, int row, boolean hasFocus) {

		try {
			Object node = ((DefaultMutableTreeNode) value).getUserObject();
			if (node instanceof JCheckBox)
				return (JCheckBox) node;
			if (node instanceof JRadioButton)
				return (JRadioButton) node;
		} catch (Exception e) {
		}

		// Also reached when the cast fails, since that exception is swallowed.
		label.setText(value.toString());
		return label;
	}

}
