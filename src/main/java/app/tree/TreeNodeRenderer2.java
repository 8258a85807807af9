/*
 * Renders item tree cells: a node holding a TypeNode gets a NodeLabel with its description and a
 * status, and any other value falls back to a plain label showing its toString. The status comes
 * from computeStatus, which checks the set from ItemTree.collapsedOf and then recurses through the
 * children. Both labels are built once, given light background and dark foreground theme colors,
 * and reused for every cell.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class TreeNodeRenderer2 implements TreeCellRenderer {
	private final JLabel label1;
	private final NodeLabel label2;
	final ItemTree tree;

	TreeNodeRenderer2(ItemTree itemTree) {
		this.tree = itemTree;
		label1 = new JLabel();
		int[] flags = ExpandingTree.getGuard();
		// A JLabel is transparent by default, so without setOpaque the background color would not
		// be painted.
		label1.setOpaque(true);
		label1.setBackground(UiTheme.getLightColor());
		label1.setForeground(UiTheme.getDarkColor());
		label2 = new NodeLabel();
		label2.setOpaque(true);
		label2.setBackground(UiTheme.getLightColor());
		label2.setForeground(UiTheme.getDarkColor());
		if (flags != null)
			Messages.setFlags(new String[2]);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree jTree,
			Object o, boolean b, boolean b1, boolean b2, int i, boolean b3) {
		try {
			DefaultMutableTreeNode n=(DefaultMutableTreeNode) o;
			TypeNode node=(TypeNode) n.getUserObject();
			Choice status=computeStatus(
					n);
			label2.setStatus(status);
			label2.setText(node.describe());
			return label2;
		} catch (Exception e) {
			label1.setText(o.toString());
			return label1;
		}
	}

	/**
	 * Returns YES when the node's TypeNode is in the collapsed set; otherwise HALF as soon as any
	 * child reports YES or HALF, else NO. Example: a leaf not in the set gives NO, and its parent
	 * gives HALF if one sibling leaf gives YES.
	 */
	private Choice computeStatus(
			DefaultMutableTreeNode n) {
		int[] flags=ExpandingTree.getGuard();
		try {
			TypeNode node=(TypeNode) n.getUserObject();
			if(ItemTree.collapsedOf(tree).
					contains(node))
				return Choice.YES;
		}catch(Exception x) {}
		for(int i=0;i<n.getChildCount();i++) {
			DefaultMutableTreeNode child=
					(DefaultMutableTreeNode) n.getChildAt(i);
			Choice current = computeStatus(child);
			if(flags!=null)return current;
			switch(current) {
			case NO:
				break;
			default:
				return Choice.HALF;
			}
		}
		return Choice.NO;
	}
}
