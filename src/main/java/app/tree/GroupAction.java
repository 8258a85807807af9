/*
 * Lets the user pick one scope in a SelectionDialog2 and applies it to the TreeNode6 items
 * gathered from the selected tree nodes. Each item is registered with the window's selection, and
 * the window is refreshed afterwards.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("serial")
class GroupAction extends AbstractAction {
	private static final String label = "";
	
	final MainWindow owner;
	
	GroupAction(MainWindow owner) {
		super();
		this.owner = owner;
		Messages.configure(this, null, Messages.textFor(label, TextCase.Lower), null);
		setEnabled(!MainWindow.isReadOnly(owner));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		boolean standardMode = DataBrowserFrame.isNotTestMode();
		SelectionDialog2 dlg;
		
		// A set, so an item reached from several selected nodes is updated and registered only
		// once.
		Set<TreeNode6> list = new HashSet<TreeNode6>();
		for(DefaultMutableTreeNode node : MainWindow.selectedNodesOf(owner)) {
			list.addAll(MainWindow.collectItemsFor(owner, node.getUserObject()));
			if(!standardMode) break;
		}
		// No items means no dialog. Exactly one item seeds the dialog with that item's current
		// scope. Two or more items start it with null.
		switch(list.size()) {
		case 0: return;
		case 1: TreeNode6[] list2 = list.toArray(new TreeNode6[0]);
			dlg = new SelectionDialog2(MainWindow.getContext(owner),
					list2[0].getScope(),
					MainWindow.getFrame(owner).getGraphicsConfiguration());
			break;
		default: dlg = new SelectionDialog2(MainWindow.getContext(owner), null, MainWindow.getFrame(owner).getGraphicsConfiguration());
		}
		// The dialog's selection is read right after the dialog is built, and that one Array is
		// given to all gathered items.
		Array<TreeNode5> tight = dlg.getSelection();
		for(TreeNode6 item : list) {
			item.setScope(tight);
			MainWindow.getSelection(owner).register(item);
			// Outside standard mode only the first item is updated, and the refresh below is
			// skipped.
			if(!standardMode) return;
		}
		owner.refresh();
	}
	
}
