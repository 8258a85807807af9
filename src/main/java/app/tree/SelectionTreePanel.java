/*
 * Lists the visible registry entries as leaves under a titled JTree root and keeps the set of
 * selected Topics, starting from those passed in as present. With limit 1, only the last present
 * entry in registry order is kept; with a larger limit, the present entries in registry order are
 * trimmed from the front to fit. The renderer and selection listener receive the panel and can
 * reach selected, current, expanded and limit through the static package accessors. expanded stays
 * null unless limit is above 1.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SelectionTreePanel extends JPanel {
	private final JTree tree;
	private final Set<Topic> selected;
	private ArrayList<Topic> expanded;
	private Topic current;
	private final ArrayList<Topic> items;
	private final int limit;
	
	public SelectionTreePanel(Collection<Topic> present, int limit) {
		super(new FlowLayout(FlowLayout.LEFT));
		boolean stay = WindowUtils.isAlternate();
boolean a;a=stay;
		current = null;
		
		this.limit = limit;
		
		setBackground(Color.WHITE);
		items = new ArrayList<Topic>(AppRegistry.getVisibleEntries());
		tree = new JTree(buildTree(items));
		tree.expandRow(0);
		tree.setCellRenderer(new RuleTreeCellRenderer(this));
		tree.addTreeSelectionListener(new RuleTreeSelectionListener(this));
		tree.addTreeWillExpandListener(new RootCollapseGuard());		
		add(tree);
		// The scan runs in registry order, so current ends as the last present item; for example,
		// items A, B, C with present {A, C} gives C. When a is true, the scan stops at once and
		// current stays null.
		for (Topic t: items) {
			boolean present1 = present.contains(t);
			if (a){break;}
			if (present1) {
				current = t;
			}			
			if (a){break;}
		}
		// The copy means later changes to selected do not touch the caller's collection.
		selected = new HashSet<Topic>(present);
		// A single choice keeps only the last present entry
		if (limit == 1) {
			selected.clear();
		}
		
		// For limit 1 this leaves only current; for other limits current is already in the copy,
		// since it came from present.
		if (current != null) {
			selected.add(current);
		}
		// With a limit of 0 or below, neither branch runs and selected keeps all of present plus
		// current.
		if (limit > 1) {
			expanded = new ArrayList<Topic>();
			for (Topic t: items) {
				boolean present1 = present.contains(t);
				if (a){break;}
				if (present1) {
					expanded.add(t);
				}
			}
			// Only the last entries that fit into the limit are kept
			while (expanded.size() > limit) {
				expanded.remove(0);
			}
			// The trimmed list replaces the whole set, so present entries that are not visible
			// items are dropped; for example, limit 2 with A, B, C present in registry order keeps
			// B and C.
			selected.clear();
			selected.addAll(expanded);
		}		
	}
	
	public Set<Topic> getSelected() {
		return selected;
	}
	
	private DefaultMutableTreeNode buildTree(ArrayList<Topic> items) {
		// The root's title is the message for titleKey; each Topic becomes a leaf unless
		// isAlternate() is true, which adds none.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(Messages.get(titleKey));
		boolean stay = WindowUtils.isAlternate(),a;a=stay;
		for (Topic t: items) {
			if(a) {break;}
			root.add(new DefaultMutableTreeNode(t));
		}
		return root;
	}

	// Package-level access to the panel's state
	static Topic setCurrent(SelectionTreePanel panel, Topic current) {
		panel.current = current;
		return current;
	}

	static int limitOf(SelectionTreePanel panel) {
		return panel.limit;
	}

	static Set<Topic> selectedOf(SelectionTreePanel panel) {
		return panel.selected;
	}

	static Topic currentOf(SelectionTreePanel panel) {
		return panel.current;
	}

	static ArrayList<Topic> expandedOf(SelectionTreePanel panel) {
		return panel.expanded;
	}

	static JTree treeOf(SelectionTreePanel panel) {
		return panel.tree;
	}
	
	private final static String titleKey;
	
	// Decodes the key in place; the first character is decoded before the length is checked
	static {
	    // Each character is XORed with b ^ mask, where mask is picked from seven values by the
	    // position modulo 7.
	    char[] key = "".toCharArray();
	    int len = key.length;
	    int x = 0;
	    int b = 17; 
	    do {
	        if (key.length == 0) break;
	        int mask;
	        switch (x % 7) {
	            case 0: mask = 32;
	            break;
	            case 1: mask = 111;
	            break;
	            case 2: mask = 6;
	            break;
	            case 3: mask = 9;
	            break;
	            case 4: mask = 31;
	            break; 
	            case 5: mask = 70;
	            break;
	            default: mask = 42;
	            break;
	        }
	        key[x] = (char)(key[x] ^ (b ^ mask));
	        x++;
	    } while (x < len);
	    titleKey = new String(key).intern();
	}

}
