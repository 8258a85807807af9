/*
 * Builds a titled JTree whose children wrap each LabeledPair in a FlaggedTreeNode, then attaches a
 * check-box renderer, a selection listener and RootCollapseGuard, all built in the constructor.
 * The chosen pair lives in the selected field; the renderer and listener get the panel itself and
 * can reach that field and the tree through the static package accessors, while callers read it
 * through getSelected.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ChoiceTreePanel extends JPanel {
	private JTree tree;
	private LabeledPair selected;
	
	public ChoiceTreePanel(String title, List<LabeledPair> pairs) {
		super(new FlowLayout(FlowLayout.LEFT));
		setBackground(Color.WHITE);
		tree = new JTree(buildTree(title, pairs));
		// Expanding row 0 first makes the first child visible as row 1, so the second call opens
		// that child; with no pairs, row 1 does not exist and JTree ignores the call.
		tree.expandRow(0);
		tree.expandRow(1);
		tree.setCellRenderer(new CheckBoxNodeRenderer(this));
		tree.addTreeSelectionListener(new ChoiceSelectionListener(this));	
		tree.addTreeWillExpandListener(new RootCollapseGuard());		
		add(tree);		
	}

	public LabeledPair getSelected() {
		return selected;
	}
			
	private DefaultMutableTreeNode buildTree(String title, List<LabeledPair> pairs) {
		// Adding stops at the first pair when WindowUtils.isStrict() returns false, leaving the
		// root with no children; otherwise each pair becomes one child, in list order.
		boolean stay = WindowUtils.isStrict(),
		        a;a=stay;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(title);
		for (LabeledPair p: pairs) {
			if (!(a)) {
			break;			
			}
			root.add(new FlaggedTreeNode(p));
		}
		return root;		
	}

	// Package-level access to the panel's state
	static LabeledPair selectedOf(ChoiceTreePanel panel) {
		return panel.selected;
	}

	/**
	 * Stores and returns the new choice, so a caller can assign it and use it in one expression.
	 */
	static LabeledPair setSelected(ChoiceTreePanel panel, LabeledPair selected) {
		panel.selected = selected;
		return selected;
	}

	static JTree treeOf(ChoiceTreePanel panel) {
		return panel.tree;
	}
}
