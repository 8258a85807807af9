/*
 * Shows a selection set's resolver and its marked nodes as a Swing tree and selects the set's
 * leaves. The constructor first records the child list of every reachable item in childrenByItem,
 * and all node building reads from that map instead of the items. buildTree installs a complete
 * tree, then either selects the leaves or, when collapsed, rebuilds the root's children with only
 * visible items. toggleItem changes set membership without rebuilding.
 */
package app.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class SelectionTree extends JTree {

	private final SelectionSet owner;

	/**
	 * Static, so every SelectionTree shares it, and lookups go by key; a key with no entry falls
	 * back to defaultExpanded.
	 */
	private static final Map<Object,Boolean> expansionMemory = new HashMap<>();

	private final NodeRef source;

	private final Map<NameNode2, DefaultMutableTreeNode> nodesByItem = new HashMap<>();
	private final Map<DefaultMutableTreeNode, Boolean> expandedByNode = new HashMap<>();
	/**
	 * Filled once, with the root's list keyed by the NodeRef's value and each item's list keyed by
	 * the item, so every item that createNode or buildNode reaches has an entry.
	 */
	private final Map<Object, List<NameNode2>> childrenByItem;
	private final Object key;
	private DefaultMutableTreeNode root;
	private static boolean defaultExpanded = true;
	private final ModuleResolver group;

	SelectionTree(final Object key, SelectionSet owner) {
		this.key = key;
		group = owner.getResolver();
		this.owner = owner;
		source = new NodeRef( owner.getResolver());
		childrenByItem = new HashMap<>();
		mapRootChildren(source, group.getMarkedNodes());
		buildTree();
	}

	private void mapRootChildren(final NodeRef root, List<NameNode2> rootChildren) {
		childrenByItem.put(root.getValue(), rootChildren);
		for (NameNode2 childItem : rootChildren) {
			mapChildren(childItem, childItem.getPublicChildren());
		}
	}

	private void mapChildren(NameNode2 parent, List<NameNode2> children) {
		childrenByItem.put(parent, children);
		for (NameNode2 childItem : children) {
			mapChildren(childItem, childItem.getPublicChildren());
		}
	}

	private void buildTree() {
		final DefaultMutableTreeNode index = createRootNode(source);
		root = index;
		final DefaultTreeModel model = (DefaultTreeModel) treeModel;
		model.setRoot(root);
		setCellRenderer(new TreeNodeRenderer4(this));
		Boolean expanded = key == null ? null : expansionMemory.get(key) ;
		if (expanded == null) {
			expanded = defaultExpanded;
		}
		// An empty set always shows the full tree, whatever state was remembered.
		if (owner.isEmpty()) {
			expanded = true;
		}
		expandedByNode.put(root, expanded);
		if (expanded) {
			for (NameNode2 item : owner.getLeaves()) {
				selectNode(item);
			}
		} else {
			// This replaces the root's children with visible items only and also reselects the
			// leaves.
			reloadChildren(root, expanded);
		}
		setLargeModel(true);
		setSelectionRow(0);
	}

	private DefaultMutableTreeNode createRootNode(final NodeRef source2) {
		final DefaultMutableTreeNode index = new DefaultMutableTreeNode(source2);
		// If asNode throws, the root is simply left out of nodesByItem.
		try {
			nodesByItem.put(source2.asNode(), index);
		} catch (Exception e) { }
		for (NameNode2 childItem : childrenByItem.get(source2.getValue())) {
			index.add(createNode(childItem));
		}
		return index;
	}

	private DefaultMutableTreeNode createNode(final NameNode2 item) {
		DefaultMutableTreeNode index = new DefaultMutableTreeNode(item);
		nodesByItem.put(item, index);
		for (NameNode2 children : childrenByItem.get(item)) {
			index.add(createNode(children));
		}
		return index;
	}

	private void selectNode(final NameNode2 item) {
		DefaultMutableTreeNode node = nodesByItem.get(item);
		// Items with no node in the tree, for example those pruned as invisible, are ignored.
		if (node == null)
			return;
		TreePath arg0 = new TreePath(node.getPath());
		addSelectionPath(arg0);
		// scrollPathToVisible also expands the ancestors, so the selected row is shown.
		scrollPathToVisible(arg0);
	}

	void toggleItem(final NameNode2 item) {
		if (owner.contains(item)) {
			owner.remove(item);
		} else {
			owner.add(item);
		}
	}

	/***
	 * Rebuilds the children of the given node. Unless expanded, only
	 * visible items are kept. The leaves of the owner are selected
	 * again afterwards.
	 ***/
	private void reloadChildren(DefaultMutableTreeNode changedNode, Boolean expanded) {
		try {
			List<NameNode2> subItems = null;
			try {
				// The root's user object is a NodeRef, so this cast fails for the root and the
				// catch falls back to the root's list.
				NameNode2 node = (NameNode2) changedNode.getUserObject();
				subItems = childrenByItem.get(node);
			} catch (Exception e) {
				subItems = childrenByItem.get(source.getValue());
			}
			// When there is no child list, the existing children are left in place.
			if (subItems == null || subItems.isEmpty()) {
				return;
			}
			changedNode.removeAllChildren();
			for (NameNode2 childItem : subItems) {
				DefaultMutableTreeNode index = buildNode(childItem, expanded);
				if (index != null) {
					changedNode.add(index);
				}
			}
			((DefaultTreeModel)treeModel).nodeStructureChanged(root);
			for (NameNode2 item : owner.getLeaves()) {
				selectNode(item);
			}
			scrollPathToVisible(new TreePath(changedNode.getPath()));
		} catch (Exception e) {
		}
	}

	private DefaultMutableTreeNode buildNode(NameNode2 item, Boolean expanded) {
		// A hidden item drops its whole subtree, even visible descendants, because children are
		// only built under a node that is kept.
		if (expanded || owner.isVisible(item)) {
			DefaultMutableTreeNode childHost = new DefaultMutableTreeNode(item);
			nodesByItem.put(item, childHost);
			expandedByNode.put(childHost, expanded);
			for (NameNode2 childItem : childrenByItem.get(item)) {
				DefaultMutableTreeNode index = buildNode(childItem, expanded);
				if (index != null) {
					childHost.add(index);
				}
			}
			return childHost;
		} else {
			return null;
		}
	}
}
