/*
 * Shows a JTree of TreeItems under a sentence-case header and tracks which item is chosen,
 * starting from the item passed in as present. The renderer and NodeSelectionListener receive the
 * panel itself and can read or change the choice through selectedOf, setSelected and treeOf;
 * RootCollapseGuard is attached as a tree-will-expand listener. The header text comes from
 * titleKey, which the static initializer builds when the class loads, before any panel can call
 * buildTree.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ItemTreePanel extends JPanel {
	private TreeItem selected;
	private final JTree tree;
	
	public ItemTreePanel(List<TreeItem> items, TreeItem present) {
		super(new FlowLayout(FlowLayout.LEFT));
		setBackground(Color.WHITE);
		// Assigned before the tree is built; present may be null, and getSelected returns it
		// unchanged until setSelected is called.
		selected = present;
		tree = new JTree(buildTree(items));
		tree.expandRow(0);
		tree.setCellRenderer(new RadioNodeRenderer(this));
		tree.addTreeSelectionListener(new NodeSelectionListener(this));	
		tree.addTreeWillExpandListener(new RootCollapseGuard());		
		add(tree);
	}

	private DefaultMutableTreeNode buildTree(List<TreeItem> items) {
		// When WindowUtils.isAlternate() is true, the loop exits before adding anything, so only
		// the header root is built; otherwise each item becomes a leaf, in list order.
		boolean stay = WindowUtils.isAlternate();
		String header = Messages.applyCase(titleKey, TextCase.Sentence);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(header);
		for (TreeItem node: items) {
			if (stay){break;}
			root.add(new DefaultMutableTreeNode(node));			
		}
		return root;		
	}
	
	public TreeItem getSelected() {
		return selected;
	}

	// Package-level access to the panel's state
	static TreeItem selectedOf(ItemTreePanel panel) {
		return panel.selected;
	}

	static TreeItem setSelected(ItemTreePanel panel, TreeItem selected) {
		panel.selected = selected;
		return selected;
	}

	static JTree treeOf(ItemTreePanel panel) {
		return panel.tree;
	}
	
	private static final String titleKey;
	
	// Decodes the key in place; the first character is decoded before the length is checked
	static {
	    // Each character is XORed with b ^ mask, where mask is picked from seven values by the
	    // position modulo 7.
	    int i = 0;
	    char[] key = "".toCharArray();
	    int len = key.length;
	    int b = 80; 
	    do {
	        if (key.length == 0) break;
	        int mask;
	        switch (i % 7) {
		        case 0: mask = 115;
		           break;
		        case 1: mask = 25;
		            break;
		        case 2: mask = 63;
		           break;
		        case 3: mask = 53;
		           break;
		        case 4: mask = 28;
		           break;
		        case 5: mask = 12;
		        	break;
		        default:
		        	mask = 64;
		        	break;
		        }
	        key[i] = (char)(key[i] ^ (b ^ mask));
	        i++;
	    } while (i < len);

	    titleKey = new String(key).intern();
	}

}
