/*
 * Draws each JTree cell with one of two reused components. Nodes whose user object is a NameNode2
 * get a badge, and everything else gets a plain label. Colours are reset on every call from the
 * selection state, and the badge's state depends on how the owner's source includes the node.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class TreeNodeRenderer5 implements TreeCellRenderer {
	private final JLabel textLabel;
	private final Badge badgeLabel;
	final FilterTree owner;

	TreeNodeRenderer5(FilterTree filterTree) {
		this.owner = filterTree;
		textLabel = new JLabel();
		textLabel.setOpaque(true);
		textLabel.setBackground(UiTheme.getLightColor());
		textLabel.setForeground(UiTheme.getDarkColor());
		badgeLabel = new Badge();
		badgeLabel.setOpaque(true);
		badgeLabel.setBackground(UiTheme.getLightColor());
		badgeLabel.setForeground(UiTheme.getDarkColor());
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object treeItem,
												  boolean selected, boolean expanded,
												  boolean leaf, int rowIndex, boolean hasFocus) {
		// Both components are shared across all cells, so their colours are set on every call.
		// This overrides the theme colours given in the constructor.
		applyColors(badgeLabel, selected);
		applyColors(textLabel, selected);
		try {
			Object userObject = ((DefaultMutableTreeNode) treeItem).getUserObject();
			if (userObject instanceof NameNode2) {
				NameNode2 node = (NameNode2)userObject;
				badgeLabel.setState(this.styleFor(node));
				badgeLabel.setText(node.getCloseTag());
				return badgeLabel;
			}
		} catch (Exception ignored) {
		}

		// Reached for other user objects and after any exception above, such as a tree item that
		// isn't a DefaultMutableTreeNode.
		textLabel.setText(treeItem.toString());
		return textLabel;
	}


	private void applyColors(JComponent component, boolean selected) {
		int flags = ModuleResolver.getFlags();
		if (selected) {
			component.setBackground(Color.blue);
			component.setForeground(Color.white);
			if (flags != 0) {
				return;
			}
		}

		component.setBackground(Color.white);
		component.setForeground(Color.darkGray);
	}

	private Mode2 styleFor(NameNode2 node) {
		// Full inclusion is checked before partial inclusion, so a node that passes both gets
		// Mode2.Y.
		if (FilterTree.sourceOf(this.owner).includes(node)) {
			return Mode2.Y;
		}

		if (FilterTree.sourceOf(this.owner).partiallyIncludes(node)) {
			return Mode2.H;
		}

		return Mode2.N;
	}
}
