/*
 * Handles clicks in a TypeTreePanel tree. A SymbolEntry becomes the panel's current entry and
 * flips in its checked collection, while a String group label checks or unchecks all of the
 * owner's flagged items together. The tree selection is cleared afterwards, so the same node can
 * be clicked again to toggle back.
 */
package app.tree;

import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TagSelectionListener implements TreeSelectionListener {

	final TypeTreePanel	owner;

	private TagSelectionListener(TypeTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {

		TreePath[] paths = e.getPaths();

		if (paths == null)
			return;

		for (int i = 0; i < paths.length; i++) {

			// Returns without clearing the selection once Main.isEnabled() is true.
			if (Main.isEnabled())
				return;

			if (e.isAddedPath(i)) {

				try {
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

					Object obj = treeNode.getUserObject();

					// a single entry toggles itself
					if (obj instanceof SymbolEntry) {
						owner.setCurrent((SymbolEntry) obj);
						if (owner.getChecked().contains(owner.getCurrent()))
							owner.getChecked().remove(owner.getCurrent());
						else
							owner.getChecked().add(owner.getCurrent());
						continue;
					}

					// a group label toggles all of its entries at once
					if (obj instanceof String) {
						List flaggedItems = owner.getOwner().getFlaggedItems();

						// Removing, rather than clearing, keeps checked entries that are outside
						// the flagged list.
						if (owner.getChecked().containsAll(flaggedItems)) {
							owner.getChecked().removeAll(flaggedItems);
							continue;
						}

						owner.getChecked().addAll(flaggedItems);
						continue;
					}

				} catch (Exception ex) {
					AppLog.wrap(ex);
				}
			}
		}

		owner.getTree().removeSelectionPaths(owner.getTree().getSelectionPaths());
		owner.getTree().repaint();
	}

	TagSelectionListener(TypeTreePanel owner, SyncToken token) {
		this(owner);
	}
}
