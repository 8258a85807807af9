/*
 * Reacts to picks in a FilterTreePanel's tree. For each newly added path whose node holds a
 * RecordNode, it hands that record to the panel as its selection, then clears the tree selection
 * and repaints.
 */
package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class FileTreeSelectionListener implements TreeSelectionListener {

	final FilterTreePanel	panel;

	private FileTreeSelectionListener(FilterTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath[] paths = e.getPaths();

		if (paths == null)
			return;

		for (int i = 0; i < paths.length; i++) {
			// Stops as soon as Main.isActive() is false, which also skips the selection clearing
			// below.
			if (!Main.isActive())
				return;

			if (e.isAddedPath(i)) {

				try {
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

					Object obj = treeNode.getUserObject();

					if (obj instanceof RecordNode)
						panel.setSelected((RecordNode) obj);

				} catch (Exception ex) {
					AppLog.wrap(ex);
				}

			}

		}

		// the tree is only used for picking, so the selection itself is not kept
		panel.getTree().removeSelectionPaths(panel.getTree().getSelectionPaths());
		panel.getTree().repaint();
	}

	/**
	 * Delegates to the private constructor; the token is not stored.
	 */
	FileTreeSelectionListener(FilterTreePanel panel, FileSyncToken token) {
		this(panel);
	}
}
