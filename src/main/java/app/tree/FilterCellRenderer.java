/*
 * Renders the nodes of a ChoiceTreePanel2 tree. A node carrying a TreeNode4 is drawn as a reused
 * check box, ticked when the owner's checked collection contains it, and every other node is drawn
 * as a reused label. Exceptions while inspecting the node are swallowed, so a value that is not a
 * DefaultMutableTreeNode simply falls back to the label.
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

class FilterCellRenderer implements TreeCellRenderer {

	private final JLabel		label;
	private final JCheckBox		checkBox;
	final ChoiceTreePanel2	owner;

	FilterCellRenderer(ChoiceTreePanel2 owner) {
		this.owner = owner;
		label = new JLabel();
		label.setOpaque(true);
		label.setBackground(UiTheme.getLightColor());
		label.setForeground(UiTheme.getDarkColor());

		checkBox = new JCheckBox();
		checkBox.setOpaque(true);
		checkBox.setBackground(UiTheme.getLightColor());
		checkBox.setForeground(UiTheme.getDarkColor());
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		applyColors(checkBox, selected);
		applyColors(label, selected);

		try {
			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) value;
			Object obj = dmtn.getUserObject();

			if (obj instanceof TreeNode4) {
				TreeNode4 gtn = (TreeNode4) obj;
				boolean on = owner.getChecked().contains(gtn);
				checkBox.setSelected(on);
				checkBox.setText(value.toString());
				return checkBox;
			}
		} catch (Exception e) {
		}

		label.setText(value.toString());
		return label;
	}

	/**
	 * Selected cells keep blue with white text only when Main.isEnabled() is false; every other
	 * case, selected or not, ends with a white background and dark gray text.
	 */
	private void applyColors(JComponent c, boolean selected) {
		boolean enabled = Main.isEnabled();
		if (selected) {
			c.setBackground(Color.blue);
			c.setForeground(Color.white);
			if (!enabled)
				return;
		}

		c.setBackground(Color.white);
		c.setForeground(Color.darkGray);
	}
}
