/*
 * Turns a tree click into a check-box toggle. For each newly selected node whose user object is an
 * enabled JCheckBox, the box's state flips, and the path is then deselected so that the next click
 * on the same row fires again.
 */
package app.tree;

import javax.swing.JCheckBox;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class CheckSelectionListener implements TreeSelectionListener {

	final CheckTreeDialog dialog;

	CheckSelectionListener(CheckTreeDialog d) {
		this.dialog = d;
	}

	@Override
	public void valueChanged(TreeSelectionEvent event) {
		boolean stop = WindowUtils.isStopped();
		TreePath[] paths = event.getPaths();

		if (paths == null)
			return;
		for (int i = 0; i < paths.length; i++) {
			try {
				// Only added paths act. The removeSelectionPath call below fires a second event
				// whose path is not added, so the box isn't toggled back.
				if (event.isAddedPath(i)) {
					Object current = ((DefaultMutableTreeNode) paths[i].getLastPathComponent())
							.getUserObject();
					if (current instanceof JCheckBox) {
						JCheckBox node = (JCheckBox) current;
						if (node.isEnabled()) {
							/*
							 * Check selected --> unselect, check unselected --> select
							 */
							node.setSelected(!node.isSelected());
						}
					}
					/*
					 * Deselect so the same node can be clicked again
					 */
					CheckTreeDialog.getTree(dialog).removeSelectionPath(paths[i]);
					CheckTreeDialog.getTree(dialog).repaint();
				}
			} catch (Exception e) {
			}
			if (stop)
				break;
		}
	}
}
