/*
 * Creates a new FolderItem through EntryEditorDialog and, once the dialog reports back through
 * accept, inserts it as a direct child of the project node. The fields anchor and newFolder carry
 * state from actionPerformed to accept, so accept depends on actionPerformed having run first.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
class NewFolderAction extends AbstractAction implements IndexCallback {
	private static final String label = "";
	
	final MainWindow owner;
	/**
	 * The instance edited by the dialog; accept inserts this same object.
	 */
	private FolderItem newFolder;
	/**
	 * User object of the first selected node, or the project when nothing is selected. It decides
	 * where the folder goes.
	 */
	private Object anchor;
	
	NewFolderAction(MainWindow owner) {
		super();
		this.owner = owner;
		Messages.configure(this, null, Messages.text(label), null);
		setEnabled(Workspace.isUnrestricted(MainWindow.getProject(owner).listenerHub));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean testMode = DataBrowserFrame.isTestMode();
		
		if(!Workspace.isUnrestricted(MainWindow.getContext(owner))) return;
		TreePath[] list = MainWindow.getTree(owner).getSelectionPaths();
		if(list != null && list.length != 0) {
			DefaultMutableTreeNode codeux = (DefaultMutableTreeNode)list[0].getLastPathComponent();
			anchor = codeux.getUserObject();
		} else {
			anchor = MainWindow.getProject(owner);
			if(testMode) {
				anchor = ((DefaultMutableTreeNode)list[0].getLastPathComponent()).getUserObject();
			}
		}
		newFolder = new FolderItem(MainWindow.getProject(owner), "", "");
		new EntryEditorDialog(MainWindow.getContext(owner), newFolder, this, MainWindow.getFrame(owner), MainWindow.getTitle(owner),
				MainWindow.getFrame(owner).getGraphicsConfiguration());
	}

	@Override
	public void accept(int result) {
		// Only result 0 inserts the folder; any other result discards it.
		if(result != 0) return;
		
		DefaultMutableTreeNode codeux = MainWindow.getTree(owner).findNode(MainWindow.getProject(owner));
		DefaultMutableTreeNode temp = new DefaultMutableTreeNode(newFolder);
		// The anchor's position among the project's direct children. A deeper node or the project
		// itself is not a direct child, so getIndex gives -1 and the folder is appended. Example:
		// with children [A, B, C] and anchor B, the index is 1, so the folder lands at 1 and B
		// moves to 2.
		int index = codeux.getIndex(MainWindow.getTree(owner).findNode(anchor));
		if(index < 0) index = codeux.getChildCount();
		MainWindow.getTreeModel(owner).insertNodeInto(temp, codeux, index);
		owner.refresh();
		
		// Clearing first leaves the new folder as the only selected node.
		MainWindow.getTree(owner).clearSelection();
		MainWindow.getTree(owner).selectNode(newFolder);
	}

}
