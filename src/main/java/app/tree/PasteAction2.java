/*
 * Pastes the window's selected items next to the single selected tree node. They are appended as
 * the last children of a folder, or inserted just before an item within its parent. Valid sources
 * are wrapped in a new TreeNode6 built from them, while other sources are inserted as the same
 * instance.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
class PasteAction2 extends AbstractAction {
	private static final String[] labels = {
		/* 0 */ "",
		/* 1 */ "",
	};
	
	final MainWindow owner;
	
	PasteAction2(MainWindow owner) {
		super();
		this.owner = owner;
		Messages.configure(this, labels[1]);
		putValue(labels[0], KeyUtil.of('V'));
		setEnabled(!MainWindow.isReadOnly(owner));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<DefaultMutableTreeNode> list = MainWindow.selectedNodesOf(owner);
		// Requires exactly one target node and a non-empty item list. canPaste is checked against
		// the first item only.
		if(list.size() != 1) return;
		if(MainWindow.getSelectedItems(owner).isEmpty()) return;
		TreeNode6 item = MainWindow.getSelectedItems(owner).get(0);
		if(!MainWindow.getContext(owner).getMetrics().canPaste(item, MainWindow.getFrame(owner).getGraphicsConfiguration())) return;
		DefaultMutableTreeNode parentNode = list.get(0);
		if(insertNode(parentNode)) {
			owner.refresh();
		}
		// The target node is added back to the selection whether or not the paste succeeded.
		MainWindow.getTree(owner).addSelectionPath(new TreePath(parentNode.getPath()));
	}
	
	/**
	 * Exceptions are passed to AppLog.wrap and reported as false, so no refresh happens.
	 */
	private boolean insertNode(DefaultMutableTreeNode parentNode) {
		try {
			Object object = parentNode.getUserObject();
			if(object instanceof FolderItem) return insertFolder((FolderItem)object);
			if(object instanceof TreeNode6) return insertItem((TreeNode6)object);
			return false;
		} catch(Exception e) {
			AppLog.wrap(e);
			return false;
		}
	}
	
	/**
	 * The items are appended after the folder's existing children.
	 */
	private boolean insertFolder(FolderItem folder) {
		DefaultMutableTreeNode parentNode = MainWindow.getTree(owner).findNode(folder);
		insertItemsAt(parentNode, parentNode.getChildCount());
		return true;
	}
	
	/**
	 * Uses the item's own index, so pasted nodes go before it. Example: with the item at 2, the
	 * first paste lands at 2 and the second at 3, and the item shifts to 4.
	 */
	private boolean insertItem(TreeNode6 item) {
		DefaultMutableTreeNode parentNode = MainWindow.getTree(owner).findNode(item.getParentRef());
		insertItemsAt(parentNode, parentNode.getIndex(MainWindow.getTree(owner).findNode(item)));
		return true;
	}
	
	private void insertItemsAt(DefaultMutableTreeNode parentNode, int index) {
		boolean testMode = DataBrowserFrame.isTestMode();
		for(TreeNode6 source : MainWindow.getSelectedItems(owner)) {
			TreeNode6 codeux = source;
			if(source.isValid()) {
				codeux = new TreeNode6(source);
			}
			DefaultMutableTreeNode temp = new DefaultMutableTreeNode(codeux);
			// The post-increment keeps the pasted nodes in the same order as the selected items.
			MainWindow.getTreeModel(owner).insertNodeInto(temp, parentNode, index++);
			// In test mode only the first selected item is pasted.
			if(testMode) break;
		}
	}
	
}
