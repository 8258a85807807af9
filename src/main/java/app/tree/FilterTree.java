/*
 * Shows a selection set as a Swing tree rooted at the set's resolver, with children taken from its
 * marked nodes and their public children. rebuildTree drives each build: it records the open rows,
 * builds a new hierarchy and installs it as the model root, then reopens paths. Per-object flags
 * in expandedState choose between a plain build and a pruning build. toggleExpanded flips one flag
 * and rebuilds, while refreshItem, includeItem and excludeItem only change the selection set.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FilterTree extends JTree {

	/**
	 * Static, so every FilterTree shares it; toggleExpanded stores the root's new flag here, keyed
	 * by the selection set.
	 */
	private static final Map<Object,Boolean> savedExpansion = new HashMap<>();

	private final SelectionSet source;

	/**
	 * Entries are added on every build and never removed, so an item can still map to a node from
	 * an earlier tree, or to one that was pruned away.
	 */
	private final Map<NameNode2, DefaultMutableTreeNode> nodesByItem = new HashMap<>();
	/**
	 * Keyed by a node's user object, either the resolver or an item; a missing entry means false
	 * for the group and true for an item.
	 */
	private final Map<Object, Boolean> expandedState = new HashMap<>();

	private DefaultMutableTreeNode rootNode;

	public FilterTree( SelectionSet source ) {
		this.source = source;
		rebuildTree();
		setCellRenderer(new TreeNodeRenderer5(this));
		setLargeModel(true);
		setSelectionRow(0);
	}

	/**
	 * Builds tree nodes for the source items.
	 */
	private DefaultMutableTreeNode buildGroupNode( ModuleResolver group ) {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(group);
		// True sends the whole build to the pruning variant, which keeps only items in the set or
		// items with such descendants.
		boolean expandedGroup = expandedState.get(group) != null ? expandedState.get(group) : false;
		if (expandedGroup) {
			return buildFullGroupNode(group);
		}
		for (NameNode2 sourceRoot : group.getMarkedNodes()) {
			DefaultMutableTreeNode itemNode = buildItemNode(sourceRoot);
			if (itemNode != null) {
				rootNode.add(itemNode);
			}
		}
		return rootNode;
	}

	private DefaultMutableTreeNode buildItemNode(NameNode2 sourceNode) {
		// With the default true, every public child is added unfiltered; a stored false switches
		// this subtree to the pruning build.
		boolean itemExpanded = expandedState.get(sourceNode) != null ? expandedState.get(sourceNode) : true;
		if (! itemExpanded) {
			return buildFullItemNode(sourceNode);
		}
		DefaultMutableTreeNode itemNode = new DefaultMutableTreeNode(sourceNode);
		nodesByItem.put(sourceNode, itemNode);
		for (NameNode2 sourceItem : sourceNode.getPublicChildren()) {
			DefaultMutableTreeNode parentNode = buildItemNode(sourceItem);
			if (parentNode != null) {
				itemNode.add(parentNode);
			}
		}
		return itemNode;
	}

	private DefaultMutableTreeNode buildFullGroupNode(ModuleResolver group) {
		DefaultMutableTreeNode result = new DefaultMutableTreeNode(group);
		for (NameNode2 sourceItem : group.getMarkedNodes()) {
			DefaultMutableTreeNode itemNode = buildFullItemNode(sourceItem);
			if (itemNode != null) {
				result.add(itemNode);
			}
		}
		return result;
	}

	private DefaultMutableTreeNode buildFullItemNode(NameNode2 sourceNode) {
		DefaultMutableTreeNode result = new DefaultMutableTreeNode(sourceNode);
		nodesByItem.put(sourceNode, result);
		for (NameNode2 item : sourceNode.getPublicChildren()) {
			DefaultMutableTreeNode parent = buildFullItemNode(item);
			if (parent != null) {
				result.add(parent);
			}
		}
		// For example, an item outside the set whose leaves are all outside it returns null, and
		// its parent drops it.
		return source.contains(sourceNode) || ! result.isLeaf() ? result : null;
	}

	void refreshItem( NameNode2 item ) {
		if (source.contains(item)) {
			source.remove( item );
		} else {
			source.add( item );
		}
		source.refresh();
	}

	public void includeItem( NameNode2 item ) {
		source.remove(item);
	}

	public void excludeItem( NameNode2 item ) {
		source.removeWithChildren(item);
	}

	void toggleExpanded( DefaultMutableTreeNode node ) {
		Boolean expanded = expandedState.get(node.getUserObject());
		// A missing flag counts as false, so the first toggle of any node stores true.
		expanded = expanded == null ? false : expanded;
		expanded = ! expanded;
		expandedState.put(node.getUserObject(), expanded);
		if (node == rootNode) {
			savedExpansion.put(source, expanded);
		}
		rebuildTree();
	}

	private void rebuildTree() {
		List<DefaultMutableTreeNode> pathActiveNodes = new ArrayList<>();
		if (rootNode != null) {
			// This must run before the root is replaced, because it reads the tree that is
			// currently shown.
			Enumeration<TreePath> expanded = getExpandedDescendants(new TreePath(rootNode.getPath()));
			// null when the root itself is collapsed
			while (expanded != null && expanded.hasMoreElements()) {
				TreePath treePath = expanded.nextElement();
				DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) treePath.getLastPathComponent();
				pathActiveNodes.add(lastPathComponent);
			}
		}
		List<NameNode2> items = new ArrayList<>();
		items.addAll(source.getLeaves());
		DefaultMutableTreeNode sourceNode = buildGroupNode(source.getResolver());
		rootNode = sourceNode;
		((DefaultTreeModel) treeModel).setRoot(sourceNode);
		for (DefaultMutableTreeNode old : pathActiveNodes) {
			expandPath(new TreePath(old.getPath()));
		}
		for (NameNode2 item : items) {
			try {
				// A missing map entry or a node with no parent throws here, and the empty catch
				// skips that item.
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) nodesByItem.get(item).getParent();
				expandPath(new TreePath(parentNode.getPath()));
			} catch (Exception e) { }
		}
	}

	public SelectionSet getSource() {
		return source;
	}

}
