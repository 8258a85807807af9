/*
 * Turns clicks in a ChoiceTreePanel2 tree into check toggles. A TreeNode4 node becomes the owner's
 * current item and flips its own membership in the checked collection. The root or a String label
 * checks all items, or clears the collection if all of them are already checked. The tree
 * selection is then removed, so each click acts as a one-off toggle.
 */
package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class FilterSelectionListener implements TreeSelectionListener {

	final ChoiceTreePanel2	owner;

	private FilterSelectionListener(ChoiceTreePanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath[] pp = e.getPaths();

		if (pp == null)
			return;

		for (int i = 0; i < pp.length; i++) {

			// Handling stops once Main.isEnabled() reports true, which also skips the selection
			// clearing at the end.
			if (Main.isEnabled())
				return;

			if (e.isAddedPath(i)) {

				try {
					DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) pp[i].getLastPathComponent();

					Object obj = dmtn.getUserObject();

					if (obj instanceof TreeNode4) {
						owner.setCurrent((TreeNode4) obj);
						if (owner.getChecked().contains(owner.getCurrent()))
							owner.getChecked().remove(owner.getCurrent());
						else
							owner.getChecked().add(owner.getCurrent());
						continue;
					}

					// the root or a label toggles every entry
					if (obj instanceof ColumnTree || obj instanceof String) {
						if (owner.getChecked().containsAll(owner.getItems())) {
							owner.getChecked().clear();
							continue;
						}

						owner.getChecked().addAll(owner.getItems());
						continue;
					}

				} catch (Exception ex) {
					AppLog.printObject(ex);
				}
			}
		}

		owner.getTree().removeSelectionPaths(owner.getTree().getSelectionPaths());
		owner.getTree().repaint();
	}

	FilterSelectionListener(ChoiceTreePanel2 owner, FilterSyncToken token) {
		this(owner);
	}
}
