/*
 * Builds a single-selection tree of TypeNode items for a Workspace. Construction runs init, which
 * fills the included set from every document of the project, builds the flat layout and then
 * collapses the nodes of items passed in as initially collapsed. Item nodes come from ItemRegistry
 * and are filtered by project, tier level, export, deprecation and the optional Category2 filter,
 * with a chain of ancestors that stops cycles. ExternalTypeNode items found in included are added
 * under their own tier headings. Root titles, the heading text and a flag name come from a decoded
 * static label table.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ItemTree
extends JTree {
	/**
	 * Seeds the collapsed set; when it is null, the set starts empty.
	 */
	private final Collection<TypeNode> initialItems;
	private Set<TypeNode> collapsed;
	private Set<TypeNode> included;
	private final Workspace project;
	/**
	 * When false, init adds a context-menu mouse listener.
	 */
	private boolean interactive;
	/**
	 * When false, deprecated items are left out of the tree.
	 */
	private boolean showHidden;
	
	private static final String[] labels = decodeLabels();
	private Category2 filter;
	
	public ItemTree(TreeNode6 doc, Category2 cat,
			Collection<TypeNode> top) {
		this.interactive = !doc.isEditable();
		this.project = doc.project;
		this.filter = cat;
		this.initialItems = top;
		init();
	}
	
	public ItemTree(Workspace src, Collection<TypeNode> top) {
		this.interactive = !Workspace.isUnrestricted(src);
		this.project = src;
		this.filter = null;
		this.initialItems = top;
		init();
	}
	
	// Unpacks the length-prefixed, XOR-masked label table
	private static String[] decodeLabels() {
		String[] result = new String[4];
		int count = 0;
		String packed = "";
		// Each segment starts one character after pos and runs for segmentLength characters, and
		// the character after it gives the next segment's length. When the first pack is used up,
		// a second pack is read once with its own key and segment length, and then the array is
		// returned.
		int segmentLength = '\r';
		int pos = -1;
		int key = 73;
		boolean lastPack = false;
		while(true) {
			if (packed.isEmpty()) return result;
			pos++;
			result[count++] = unmask(packed.substring(pos, pos + segmentLength), key);
			pos += segmentLength;
			if(pos < packed.length()) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if(lastPack)
				return result;
			packed = "";
			segmentLength = 3;
			pos = -1;
			key = 21;
			lastPack = true;
		}
	}
	
	private static String unmask(String text, int key) {
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 7) {
			case 0:
				mask = 51;
				break;
			case 1:
				mask = 86;
				break;
			case 2:
				mask = 124;
				break;
			case 3:
				mask = 47;
				break;
			case 4:
				mask = 74;
				break;
			case 5:
				mask = 26;
				break;
			default:
				mask = 32;
				break;
			}
			// XOR with key ^ mask is its own inverse, so applying the same key twice restores the
			// text.
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	private void init() {
		// Both sets must exist before buildFlatTree, which reads included, and before
		// collapseMarked, which reads collapsed.
		collapsed = new HashSet<>();
		if(initialItems != null)
			collapsed.addAll(initialItems);
		addTreeWillExpandListener(new RootCollapseGuard());
		showHidden = Flags.isPackageEnabled(labels[3]);
		this.setCellRenderer(new TreeNodeRenderer2(this));
		if(!this.interactive)
			addMouseListener(new ContextMenuMouseListener(this, null));
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		included = new HashSet<>();
		// Each document of the project receives the same included set through setLinkTypes before
		// the tree is built.
		for(TreeNode6 doc : project.getDocumentList().getEntries())
			doc.setLinkTypes(included);
		buildFlatTree();
		// Must follow the build, since it walks the nodes the build created.
		collapseMarked();
	}
	
	private void buildFlatTree() {
		DefaultTreeModel model = (DefaultTreeModel)this.getModel();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				Messages.getMessage(labels[0]));
		model.setRoot(root);
		addChildren(root, -1);
		addGroupedItems(root, -1);
		// Row 0 is the root, so expanding it makes the root's direct children visible.
		expandRow(0);
	}
	
	private void buildGroupedTree() {
		DefaultTreeModel model = (DefaultTreeModel)this.getModel();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				Messages.getMessage(labels[1]));
		model.setRoot(root);
		// Tiers are visited from the highest index down, giving one branch per tier that holds
		// only items of that tier or of no tier.
		for(int i = TierTable.count() - 1; i >= 0; i--) {
			TypeNode item = ItemRegistry.itemAt(i);
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(item);
			root.add(child);
			addChildren(child, i);
			addGroupedItems(child, i);
		}
		expandRow(0);
	}
	
	private void collapseMarked() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
		@SuppressWarnings("rawtypes")
		Enumeration e = root.preorderEnumeration();
		while(e.hasMoreElements()) {
			try {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
				TypeNode item = (TypeNode)node.getUserObject();
				// Matching is by the TypeNode user object, so every node holding a collapsed item
				// is collapsed, wherever it appears.
				if(collapsed.contains(item))
					collapsePath(new TreePath(node.getPath()));
			} catch(Exception excp) {
				// Nodes that hold no TypeNode are skipped
			}
		}
	}
	
	private void addChildren(DefaultMutableTreeNode treeNode, int level) {
		List<TypeNode> items = ItemRegistry.getItems();
		if(items == null)
			return;
		if(items.size() == 0)
			return;
		// Items are split into three groups so the tree lists those carrying the filter flag
		// first, then those that accept it, then those that do not, each group keeping registry
		// order.
		List<TypeNode> flagged = new ArrayList<>();
		List<TypeNode> suitable = new ArrayList<>();
		List<TypeNode> unsuitable = new ArrayList<>();
		for(TypeNode item : items) {
			// Only items for which project.isItExcluded returns true pass. A level of -1 accepts
			// every tier, and an item with a negative level matches any tier.
			if(project.isItExcluded(item))
				if(level < 0 || item.getLevel() < 0 || item.getLevel() == level)
					if(!item.isExported()) {
						if(item.isDeprecated() && !showHidden)
							continue;
						if(item.hasFlag(filter))
							flagged.add(item);
						else if(!item.acceptsFlags(filter))
							unsuitable.add(item);
						else
							suitable.add(item);
					}
		}
		List<TypeNode> sorted = new ArrayList<>();
		sorted.addAll(flagged);
		sorted.addAll(suitable);
		sorted.addAll(unsuitable);
		for(TypeNode item : sorted) {
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(item);
			if(item.hasChildren())
				addItemNodes(child, item.getChildren(), level, new ArrayList<TypeNode>());
			// In the flat tree (level < 0) every item gets a node; in a tier branch an item is
			// kept only if at least one of its children passed the filters.
			if(level < 0 || child.getChildCount() > 0)
				treeNode.add(child);
		}
	}
	
	private void addGroupedItems(DefaultMutableTreeNode parent, int level) {
		List<TypeNode> items = new ArrayList<>();
		// Only items whose class is exactly ExternalTypeNode are taken; subclasses are skipped.
		for(TypeNode item : included)
			if(item.getClass() == ExternalTypeNode.class)
				if(level < 0 || item.getLevel() < 0 || item.getLevel() == level)
					insertSorted(items, item);
		if(items.size() == 0)
			return;
		// In the flat layout these items go under a heading node and then under one sub-heading
		// per tier; in a tier branch they are added straight to the parent.
		if(level < 0)
			parent.add(new DefaultMutableTreeNode(labels[2]));
		for(int i = TierTable.count() - 1; i >= 0; i--) {
			List<TypeNode> filtered = new ArrayList<>();
			// Items with a negative level pass the first filter but equal no tier index here, so
			// they get no node.
			for(TypeNode item : items)
				if(item.getLevel() == i)
					filtered.add(item);
			if(filtered.size() == 0)
				continue;
			DefaultMutableTreeNode levelNode = parent;
			if(level < 0) {
				TypeNode header = ItemRegistry.itemAt(i);
				levelNode = new DefaultMutableTreeNode(header.toString());
				parent.add(levelNode);
			}
			addItemNodes(levelNode, filtered, i, new ArrayList<TypeNode>());
		}
	}
	
	private void insertSorted(List<TypeNode> items, TypeNode item) {
		// Sort by level, descending
		for(int i = 0; i < items.size(); i++)
			if(items.get(i).getLevel() < item.getLevel()) {
				// Inserting before the first lower level keeps equal levels in arrival order; with
				// levels [3, 1], a level 2 item lands between them and a second level 3 item goes
				// after the first.
				items.add(i, item);
				return;
			}
		items.add(item);
	}
	
	private void addItemNodes(DefaultMutableTreeNode parent, List<TypeNode> items, int level, Collection<TypeNode> chain) {
		for(TypeNode item : items) {
			// chain holds the items on the path from the branch start down to here, so an item
			// that is its own descendant is not added again and the recursion ends.
			if(chain.contains(item))
				continue;
			// Unlike addChildren, this also lets an item through when it is in the included set.
			if(!project.isItExcluded(item) && !included.contains(item))
				continue;
			if(level >= 0 && item.getLevel() >= 0 && item.getLevel() != level)
				continue;
			if(item.isExported() || item.isDeprecated() && !showHidden)
				continue;
				// The item is removed once its subtree is built, so it can still appear in a
				// sibling branch.
				chain.add(item);
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(item);
				parent.add(child);
				if(item.hasChildren())
					addItemNodes(child, item.getChildren(), level, chain);
				chain.remove(item);
		}
	}
	
	public void collectCollapsed(Collection<TypeNode> items) {
		// Copies the items given as initially collapsed into the caller's collection without
		// exposing the tree's own set.
		items.addAll(collapsed);
	}
}
