/*
 * Creates a TreeNode6 through MergeDialog and, when the dialog calls accept, inserts it relative
 * to the single selected node. It becomes the last child of a selected folder or of an item that
 * has children, or the next sibling of a leaf item. The fields selectedFolder, selectedItem and
 * newItem are set in actionPerformed and read by accept. The secondary flag picks both the
 * action's text and whether new items come from createEmpty or create.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
class NewItemAction extends AbstractAction implements IndexCallback {
	
	private static final String[] LABELS = {
		/* 0 */ "",
		/* 1 */ "",
		/* 2 */ "",
		/* 3 */ "",
		/* 4 */ "", 
		/* 5 */ "",
		/* 6 */ "",
	};
	
	final MainWindow owner;
	
	/**
	 * Chooses the label used in the constructor and the factory used in actionPerformed.
	 */
	private final boolean secondary;
	private TreeNode6 newItem;
	private TreeNode6 selectedItem;
	private FolderItem selectedFolder;
	
	NewItemAction(MainWindow owner, boolean secondary) {
		super();
		this.owner = owner;
		boolean testMode = DataBrowserFrame.isTestMode();
		this.secondary = secondary;
		if(secondary) {
			Messages.configure(this, null, Messages.text(LABELS[4]), null);
			if(testMode) Messages.configure(this, null, Messages.text(LABELS[6]), null);
		} else {
			Messages.configure(this, null, Messages.text(LABELS[6]), null);
		}
		setEnabled(!MainWindow.isReadOnly(owner));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean testMode = DataBrowserFrame.isTestMode();
		
		if(!Workspace.isUnrestricted(MainWindow.getContext(owner))) return;
		// a negative quota means the number of items is not limited
		int quota = Messages.getInt(LABELS[0]);
		// Example: with a quota of 5 and a project count of 5, the action stops silently.
		if(quota >= 0 && MainWindow.getProject(owner).getCount() >= quota) {
			return;
		}
		
		TreePath[] list = MainWindow.getTree(owner).getSelectionPaths();
		// Anything other than exactly one selected path shows an error and stops.
		if(list == null || list.length != 1) {
			JFrame frame = MainWindow.getFrame(owner);
			ErrorDialogs.showMessageTo(frame, getValue(LABELS[5]), Messages.text(LABELS[1]));
			return;
		}
		
		DefaultMutableTreeNode codeux = (DefaultMutableTreeNode)list[0].getLastPathComponent();
		// Both are reset so accept never acts on a selection left over from an earlier run.
		selectedFolder = null;
		selectedItem = null;
		Object obj = codeux.getUserObject();
		if(obj instanceof FolderItem) {
			selectedFolder = (FolderItem)obj;
		}
		// In standard mode, a non-folder selection must hold a TreeNode6; anything else shows an
		// error.
		if(!(obj instanceof FolderItem) || testMode) {
			if(!(obj instanceof TreeNode6)) {
				JFrame frame = MainWindow.getFrame(owner);
				ErrorDialogs.showMessageTo(frame, getValue(LABELS[2]), Messages.text(LABELS[3]));
				return;
			}
			selectedItem = (TreeNode6)obj;
			if(testMode) {
				JFrame frame = MainWindow.getFrame(owner);
				ErrorDialogs.showMessageTo(frame, getValue(LABELS[2]), Messages.text(LABELS[3]));
				return;
			}
		}
		// A non-editable item ends the action without any message.
		if(selectedItem != null) {
			if(!selectedItem.isEditable()) return;
		}
		if(secondary) {
			newItem = TreeNode6.createEmpty(MainWindow.getContext(owner));
			if(testMode) newItem = TreeNode6.create(MainWindow.getContext(owner));
		} else {
			newItem = TreeNode6.create(MainWindow.getContext(owner));
		}
		new MergeDialog(newItem, this, MainWindow.getTitle(owner), 
				MainWindow.getFrame(owner).getGraphicsConfiguration());
	}

	@Override
	public void accept(int result) {
		boolean standardMode = DataBrowserFrame.isNotTestMode();
		// Result 1 cancels. Any other result goes on, but an item whose name is null or empty is
		// dropped.
		if(result == 1) return;
		if(newItem.getName() == null || newItem.getName().isEmpty()) return;
		
		DefaultMutableTreeNode codeux = null;
		if(selectedFolder != null) {
			codeux = MainWindow.getTree(owner).findNode(selectedFolder);
			DefaultMutableTreeNode temp = new DefaultMutableTreeNode(newItem);
			int index = codeux.getChildCount();
			MainWindow.getTreeModel(owner).insertNodeInto(temp, codeux, index);
		} else if(selectedItem != null) {
			// An item with children receives the new item as its last child.
			if(selectedItem.hasChildren()) {
				DefaultMutableTreeNode temp = new DefaultMutableTreeNode(newItem);
				codeux = MainWindow.getTree(owner).findNode(selectedItem);
				int index = codeux.getChildCount();
				MainWindow.getTreeModel(owner).insertNodeInto(temp, codeux, index);
			} else {
				// A leaf gets a sibling right after it. Example: if the parent's children are [X,
				// leaf, Y] and the leaf is at index 1, the new item is inserted at 2, between the
				// leaf and Y.
				DefaultMutableTreeNode temp = new DefaultMutableTreeNode(newItem);
				codeux = MainWindow.getTree(owner).findNode(selectedItem.getParentRef());
				int index = codeux.getIndex(MainWindow.getTree(owner).findNode(selectedItem));
				MainWindow.getTreeModel(owner).insertNodeInto(temp, codeux, index + 1);
			}
		}
		// codeux stays null only when neither a folder nor an item was chosen; nothing is inserted
		// then, but the refresh still runs.
		if(codeux != null) {
			MainWindow.getTree(owner).expandPath(new TreePath(codeux.getPath()));
		}
		owner.refresh();

		MainWindow.getTree(owner).clearSelection();
		// In standard mode, a folder insertion leaves the folder selected; otherwise the new item
		// is selected.
		if(selectedFolder != null) {
			MainWindow.getTree(owner).selectNode(selectedFolder);
			if(standardMode) return;
		}
		MainWindow.getTree(owner).selectNode(newItem);
	}

}
