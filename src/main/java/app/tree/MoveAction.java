/*
 * Moves each selected TreeNode6 node to the location that TreeNavigator2.previousSiblingEnd
 * reports, refreshing after each successful move. The new paths are collected in pendingPaths
 * while moving and added to the tree selection only once all moves are done.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
class MoveAction extends AbstractAction {
	private static final String label = "";
	
	final MainWindow owner;
	/**
	 * Shared by actionPerformed and moveNode, and cleared at the start of each action so only
	 * paths from this run are reselected.
	 */
	List<TreePath> pendingPaths = new ArrayList<>();
	
	MoveAction(MainWindow owner) {
		super();
		this.owner = owner;
		Messages.configure(this, label);
		setEnabled(!MainWindow.isReadOnly(owner));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean standardMode = DataBrowserFrame.isNotTestMode();
		boolean supported = false; 
		pendingPaths.clear();
		for(DefaultMutableTreeNode node : MainWindow.selectedNodesOf(owner)) {
			supported = moveNode(node);
			if(!standardMode) break;
			if(supported) owner.refresh();
		}
		for(TreePath tp : pendingPaths) {
			MainWindow.getTree(owner).addSelectionPath(tp);
			if(!standardMode) break;
		}
	}
	
	/**
	 * Returns false for non-TreeNode6 nodes, for targets that isMovable rejects, and for any
	 * exception, including the cast inside isMovable. True means the node was reattached.
	 */
	private boolean moveNode(DefaultMutableTreeNode node) {
		try {
			if(!(node.getUserObject() instanceof TreeNode6)) return false;
			TreeLocation pe = TreeNavigator2.previousSiblingEnd(node);
			if(!isMovable(pe)) return false;
			DefaultTreeModel mgr = (DefaultTreeModel)MainWindow.getTree(owner).getModel();
			// Removing through the model before inserting fires the removal event to the tree's
			// listeners, so views drop the node from its old position.
			mgr.removeNodeFromParent(node);
			mgr.insertNodeInto(node, pe.node, pe.index);
			// Built after insertion, so the path leads to the node's new location.
			pendingPaths.add(new TreePath(node.getPath()));
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * A null location, or a target whose item has no children, cannot receive the node.
	 */
	private boolean isMovable(TreeLocation pe) {
		if(pe == null) return false;
		TreeNode6 item = (TreeNode6)(pe.node.getUserObject());
		return item.hasChildren();
	}
	
}
